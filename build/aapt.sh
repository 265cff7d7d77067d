#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (and target/test-aar), puts their classes on the
# compile (and test) class path and compiles the app's resources into R.java and resources.ap_.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "aapt or $framework is missing: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
unpack() { # aar folder, classes folder
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    dir=$(dirname "$aar")
    [ -f "$dir/.unpacked" ] && continue
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    touch "$dir/.unpacked"
  done
}
mkdir -p "$target/classes" "$target/test-aar-classes"
unpack "$target/aar" "$target/classes"
[ -d "$target/test-aar" ] && unpack "$target/test-aar" "$target/test-aar-classes"

assets=$target/assets
rm -rf "$assets"; mkdir -p "$assets"
packages=()
resdirs=()
for dir in "$target"/aar/*/; do
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$assets/"
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" -A "$assets" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
