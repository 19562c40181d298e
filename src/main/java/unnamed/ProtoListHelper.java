/*
 * Gives list fields, read and written by raw offset through UnsafeAccess, a writable form before
 * they are changed, a frozen form afterwards, and merge behaviour. ensureMutableList is the shared
 * step that swaps empty or read-only lists for writable ones stored back at the same offset.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProtoListHelper extends ListFieldOps {
    /**
     * A list of this class or a subclass counts as already unmodifiable.
     */
    public static final Class UNMODIFIABLE_LIST_CLASS = Collections.unmodifiableList(Collections.EMPTY_LIST).getClass();

    /**
     * i is extra capacity and j the field offset. An empty list is always replaced; a read-only
     * one is copied with size plus i, so a 3-element unmodifiable list with i of 10 becomes an
     * ArrayList of capacity 13.
     */
    public static List ensureMutableList(int i, long j, Object obj) {
        List list = (List) UnsafeAccess.memory.getObject(obj, j);
        List arrayList;
        if (list.isEmpty()) {
            if (list instanceof LazyStrings) {
                arrayList = new LazyStringArray(i);
            } else if (!(list instanceof PrimitiveListMarker) || !(list instanceof CopyableList)) {
                arrayList = new ArrayList(i);
            } else {
                arrayList = ((CopyableList) list).copyWithCapacity(i);
            }
            UnsafeAccess.putObject(j, obj, arrayList);
            return arrayList;
        }
        Class<?> cls = list.getClass();
        if (UNMODIFIABLE_LIST_CLASS.isAssignableFrom(cls)) {
            arrayList = new ArrayList(list.size() + i);
            arrayList.addAll(list);
            UnsafeAccess.putObject(j, obj, arrayList);
            return arrayList;
        } else if (list instanceof ReadOnlyLazyStrings) {
            arrayList = new LazyStringArray(list.size() + i);
            arrayList.addAll((ReadOnlyLazyStrings) list);
            UnsafeAccess.putObject(j, obj, arrayList);
            return arrayList;
        } else if (!(list instanceof PrimitiveListMarker) || !(list instanceof CopyableList)) {
            return list;
        } else {
            CopyableList protoList = (CopyableList) list;
            if (((BaseProtoList) protoList).mutable) {
                return list;
            }
            list = protoList.copyWithCapacity(list.size() + i);
            UnsafeAccess.putObject(j, obj, list);
            return list;
        }
    }

    @Override // unnamed.ListFieldOps
    public final void makeImmutable(Object obj, long j) {
        // Lazy strings become an unmodifiable view, copyable primitive lists clear their mutable
        // flag in place, and other lists that are not yet read-only are wrapped; only views and
        // wrappers are written back.
        List list = (List) UnsafeAccess.memory.getObject(obj, j);
        if (list instanceof LazyStrings) {
            list = ((LazyStrings) list).unmodifiableView();
        } else if (!UNMODIFIABLE_LIST_CLASS.isAssignableFrom(list.getClass())) {
            if ((list instanceof PrimitiveListMarker) && (list instanceof CopyableList)) {
                BaseProtoList baseList = (BaseProtoList) ((CopyableList) list);
                if (baseList.mutable) {
                    baseList.mutable = false;
                    return;
                }
                return;
            }
            list = Collections.unmodifiableList(list);
        } else {
            return;
        }
        UnsafeAccess.putObject(j, obj, list);
    }

    @Override // unnamed.ListFieldOps
    public final void mergeFrom(ActionHost actionHost, ActionHost actionHost2, long j) {
        List list = (List) UnsafeAccess.memory.getObject(actionHost2, j);
        // When the target is empty, the source list itself is stored, so both objects share one
        // instance; a non-empty target gets the source's elements appended.
        List ensureMutableList = ensureMutableList(list.size(), j, actionHost);
        int size = ensureMutableList.size();
        int size2 = list.size();
        if (size > 0 && size2 > 0) {
            ensureMutableList.addAll(list);
        }
        if (size > 0) {
            list = ensureMutableList;
        }
        UnsafeAccess.putObject(j, actionHost, list);
    }

    @Override // unnamed.ListFieldOps
    public final List getList(Object obj, long j) {
        // An empty field gets capacity 10, and a read-only copy gets 10 spare slots.
        return ensureMutableList(10, j, obj);
    }
}
