#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Run by exec-maven-plugin at generate-sources, after
# maven-dependency-plugin copied every AAR to <build dir>/aar-files/<scope>/ and unpacked AndroidManifest.xml
# and resources.arsc of android-all 13 to <build dir>/android-framework/.
#  0. stage src/main/java to <build dir>/staged-sources, less the files build/excluded.txt keeps out
#  1. unzip each AAR; its classes (classes.jar + libs/*.jar) go to classes (compile/runtime) or test-classes (test)
#  2. aapt2: R.java for the app package, the older R package and every AAR package, and the resource apk
#  3. test-classes/com/android/tools/test_config.properties, which points Robolectric at that apk
# Usage: android-prep.sh <basedir> <build dir> <R package>
set -euo pipefail
BASE="$1"; TARGET="$2"; RPKG="$3"
AARS="$TARGET/aars"
AAPT2="$(command -v aapt2 || true)"
[ -n "$AAPT2" ] || { echo "aapt2 missing: apt-get install -y aapt" >&2; exit 1; }

STAGED="$TARGET/staged-sources"
rm -rf "$STAGED"; mkdir -p "$STAGED"
cp -r "$BASE/src/main/java/." "$STAGED/"
grep -v -e '^#' -e '^[[:space:]]*$' "$BASE/build/excluded.txt" | while read -r path; do
  rm -rf "${STAGED:?}/$path"
done

mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$TARGET/generated-sources/r" "$TARGET/android/flat"

FRAMEWORK_RES="$TARGET/android/framework-res-33.apk"
if [ ! -f "$FRAMEWORK_RES" ]; then
  jar --create --no-manifest --no-compress --file "$FRAMEWORK_RES" \
      -C "$TARGET/android-framework" AndroidManifest.xml -C "$TARGET/android-framework" resources.arsc
fi

res_args=()
# packages whose R the app's own code imports
pkgs=(com.zenmelin.puppr com.google.firebase com.freshchat.consumer.sdk)
for aar in "$TARGET"/aar-files/*/*.aar; do
  [ -f "$aar" ] || continue
  scope="$(basename "$(dirname "$aar")")"
  name="$(basename "$aar" .aar)"
  dir="$AARS/$scope/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    if [ "$scope" = test ]; then dest="$TARGET/test-classes"; else dest="$TARGET/classes"; fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$dest" && jar xf "$jar" && rm -f META-INF/MANIFEST.MF)
    done
  fi
  if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    flat="$TARGET/android/flat/$name.zip"
    [ -f "$flat" ] || "$AAPT2" compile --dir "$dir/res" -o "$flat"
    res_args+=(-R "$flat")
  fi
  if [ "$scope" != test ] && [ -f "$dir/AndroidManifest.xml" ]; then
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && [ -d "$dir/res" ] && pkgs+=("$pkg")
  fi
done

rm -f "$TARGET/android/flat/app.zip"
"$AAPT2" compile --dir "$BASE/src/main/res" -o "$TARGET/android/flat/app.zip"
extra="$(printf '%s\n' "${pkgs[@]}" | grep -vx "$RPKG" | sort -u | paste -sd: -)"
rm -rf "$TARGET/generated-sources/r"/*
# libraries first, the app last: with -R (overlay) the last definition of a resource wins
"$AAPT2" link -o "$TARGET/android/resources.ap_" \
  -I "$FRAMEWORK_RES" \
  --manifest "$BASE/src/main/AndroidManifest.xml" \
  --auto-add-overlay \
  -A "$BASE/src/main/assets" \
  "${res_args[@]}" -R "$TARGET/android/flat/app.zip" \
  --java "$TARGET/generated-sources/r" \
  --custom-package "$RPKG" \
  --extra-packages "$extra" \
  2> >(grep -v "Unknown chunk type '200'" >&2)

mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$TARGET/android/resources.ap_
android_custom_package=$RPKG
PROPS
