/*
 * Linear membership test over an object array: null elements match only a null value, and all
 * others are compared with equals, stopping at the first hit.
 */
package cn.renridex.screencast;

class ArrayUtils {
    
    public ArrayUtils() {}
    
     // 静态方法，类比全局函数
     
    public static <T> boolean contains(T[] list, T val) {
        for (T comp : list){
            if (comp == null){
                if (val == null){
                    return true;
                }
            } else if (comp.equals(val)){
                return true;
            }
        }

        return false;
    }
}
