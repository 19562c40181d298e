#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes (Maven puts no AAR
# on a class path), their res/ is linked with src/main/res by Debian's aapt into target/app.ap_, which also
# writes the libraries' R classes. Writes Robolectric's test_config.properties.
set -euo pipefail
base=$1 target=$2
aars=$target/aars unpacked=$target/aar gen=$target/generated-sources/r
stamp=$target/android-prepare.stamp
mkdir -p "$unpacked" "$target/classes" "$gen"

if [ ! -f "$stamp" ] || [ -n "$(find "$aars" -newer "$stamp" -name '*.aar' | head -1)" ]; then
  rm -rf "$unpacked" && mkdir -p "$unpacked"
  for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
    if [ -d "$dir/res" ]; then
      # aapt2-only syntax that Debian's aapt cannot read
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
  touch "$stamp"
fi

res_args=() packages=()
for dir in "$unpacked"/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
manifest=$base/src/main/AndroidManifest.xml
# As Android's build merges it: the application id of BuildConfig, class names in full
app_id=$(sed -n 's/.*APPLICATION_ID = "\(.*\)";/\1/p' "$base/src/main/java/cn/renridex/screencast/BuildConfig.java")
merged=$target/merged/AndroidManifest.xml
mkdir -p "$target/merged"
sed -e "s#package=\"cn.renridex.screencast\"#package=\"$app_id\"#" \
    -e 's#android:name="\.#android:name="cn.renridex.screencast.#g' "$manifest" > "$merged"
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --rename-manifest-package "$app_id" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/app.ap_"
# The committed R.java is what the app compiles against
rm -rf "$gen/cn/renridex/screencast"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$merged
android_resource_apk=$target/app.ap_
android_custom_package=cn.renridex.screencast
PROPS
