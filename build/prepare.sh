#!/usr/bin/env bash
# Build step run by Maven (generate-sources): stages the sources that are in the build, unpacks the AARs
# and links the Android resources with Debian's aapt. Args: basedir target excludes-file framework-res.apk
set -euo pipefail
base=$1 target=$2 excludes=$3 framework=$4
cd "$base"

# 1. Sources: src/main/java and the stand-ins under stubs/*/java (the server is test code), less the
#    patterns of the excludes file (bash globs on repo paths; '*' crosses folders; '#' starts a comment).
mapfile -t patterns < <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$excludes" | grep -v '^$' || true)
rm -rf "$target/staged-src"
while IFS= read -r f; do
  for p in "${patterns[@]}"; do [[ $f == $p ]] && continue 2; done
  rel=${f#src/main/java/}; [[ $rel == "$f" ]] && rel=${f#stubs/*/java/}
  mkdir -p "$target/staged-src/$(dirname "$rel")"
  cp "$f" "$target/staged-src/$rel"
done < <(find src/main/java stubs/*/java -type f \( -name '*.kt' -o -name '*.java' \) -not -path 'stubs/server/*' 2>/dev/null | sort)

# 2. AARs, in the pom's order: classes.jar into the class output, res/ kept for aapt.
unpack() { # dir-of-aars class-output
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar); dest="$target/aar/$name"
    if [ ! "$dest/.unpacked" -nt "$aar" ]; then
      rm -rf "$dest" && mkdir -p "$dest" && unzip -qo "$aar" -d "$dest"
      [ -f "$dest/classes.jar" ] && mkdir -p "$2" && unzip -qo "$dest/classes.jar" -d "$2" -x 'META-INF/*'
      # Kotlin finds a library's top-level functions through its META-INF/*.kotlin_module.
      [ -f "$dest/classes.jar" ] && { unzip -qo "$dest/classes.jar" 'META-INF/*.kotlin_module' -d "$2" 2>/dev/null || true; }
      touch "$dest/.unpacked"
    fi
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-aar-classes"

# 3. Resources: the app's res/ first, then each library before those it depends on.
overlays=() packages=()
for name in $(grep -o '<artifactId>[^<]*</artifactId><version>[^<]*</version><type>aar</type></artifactItem>' pom.xml \
              | sed 's/<artifactId>\([^<]*\)<.*/\1/'); do
  dest="$target/aar/$name"
  [ -d "$dest/res" ] && overlays+=(-S "$dest/res")
  pkg=$(grep -o 'package="[^"]*"' "$dest/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
app_res=(); [ -d src/main/res ] && app_res=(-S src/main/res)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${app_res[@]}" "${overlays[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# Robolectric reads the linked resources in its default (binary) mode from here.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=by.pribevia.cctv
PROPS
