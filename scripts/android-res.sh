#!/usr/bin/env bash
# Part of the Maven build (generate-sources): puts each AAR's classes on the class path, links the
# AARs' and the module's resources with aapt2 into target/talk-res.apk (the resource apk Robolectric
# loads), keeping the ids of the committed R.java, and writes the R classes that the AARs' own code
# needs. The module's own R.java is the committed one and is not replaced.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
pkg=com.jalnelix.android.wdb.talk
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
work=$target/aapt
mkdir -p "$target/classes" "$work" "$gen"
rm -rf "$work"/*.flat.zip "$gen"

links=()
extra=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$work/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  for lib in "$dir"/libs/*.jar; do
    [ -e "$lib" ] && unzip -q -o "$lib" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # framework-res.apk is API 29 and lacks android:lStar (API 31); a same-named attr of the
    # library's own keeps the R.styleable field that the library's code reads.
    find "$dir/res" -name '*.xml' -exec sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' {} +
    aapt2 compile --dir "$dir/res" -o "$work/$name.flat.zip"
    links+=(-R "$work/$name.flat.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# The committed ids, as aapt2 --stable-ids lines: "<pkg>:<type>/<name> = 0x..."
awk -v pkg="$pkg" '
  /public static final class/ { type = $5 }
  type != "styleable" && /public static final int [A-Za-z0-9_]+ = [0-9]+;/ {
    name = $5; id = $7; sub(/;/, "", id)
    printf "%s:%s/%s = 0x%08x\n", pkg, type, name, id
  }' "$base/src/main/java/com/jalnelix/android/wdb/talk/R.java" > "$work/stable-ids.txt"

main=()
if [ -d "$base/src/main/res" ] && [ -n "$(find "$base/src/main/res" -type f | head -n 1)" ]; then
  aapt2 compile --dir "$base/src/main/res" -o "$work/main.flat.zip"
  main=(-R "$work/main.flat.zip")
fi

extra_arg=()
if [ ${#extra[@]} -gt 0 ]; then
  extra_arg=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
fi
aapt2 link -o "$target/talk-res.apk" -I "$framework" \
  --manifest "$base/src/main/AndroidManifest.xml" \
  --package-id 0x76 --allow-reserved-package-id --stable-ids "$work/stable-ids.txt" \
  --auto-add-overlay --java "$gen" "${extra_arg[@]}" "${links[@]}" "${main[@]}"
rm -f "$gen/${pkg//.//}/R.java"
