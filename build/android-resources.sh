#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that maven-dependency-plugin listed,
# puts the app's AAR classes in target/classes and the test-only ones in target/test-aar-classes,
# makes every R with Debian's aapt from one resource set, and tells Robolectric where the
# resources are.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" \
  "$target/test-classes/com/android/tools"
res_args=()
packages=fr.zenberel.modules.common:fr.zenberel.modules.dynamictile:fr.zenberel.skiplus.modules.challenge:fr.zenberel.skiplus.modules.myfriends
for aar in $(tr ':' ' ' < "$target/aars-all.txt"); do
  dir=$aars/$(basename "$aar" .aar)
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  classes=$target/test-aar-classes
  grep -q "$aar" "$target/aars-app.txt" && classes=$target/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M "$root/src/main/AndroidManifest.xml" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  -S "$root/src/main/res" "${res_args[@]}" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=fr.zenberel.app
EOF
