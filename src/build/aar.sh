#!/usr/bin/env bash
# aar.sh main|test BASEDIR TARGET
#   main: unpack target/aar/main/*.aar, put their classes on target/classes,
#         then run aapt over app res + AAR res (R.java for app + every library, resource apk).
#   test: unpack target/aar/test/*.aar, put their classes on target/test-classes.
set -euo pipefail
MODE=$1; BASEDIR=$2; TARGET=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

unpack() {  # $1 = dir of .aar files, $2 = where their classes go
  local src=$1 classes=$2 a d j
  mkdir -p "$classes"
  for a in "$src"/*.aar; do
    [ -e "$a" ] || continue
    # test scope: skip AARs that are already main dependencies
    if [ "$MODE" = test ] && [ -e "$TARGET/aar/main/$(basename "$a")" ]; then continue; fi
    d=$TARGET/aars/$MODE/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$classes"; fi
    done
    # AARs are built for aapt2; make their values/*.xml acceptable to aapt v1:
    #  - <id name="x"/> shorthand -> <item type="id" name="x"/>
    #  - <attr format=".." name="android:x"/> (re-declared framework attr) -> drop the format
    if [ -d "$d/res" ]; then
      { grep -rlZ --include='*.xml' -e '<id ' -e 'name="android:' "$d/res" || true; } | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    fi
  done
  return 0
}

if [ "$MODE" = test ]; then
  unpack "$TARGET/aar/test" "$TARGET/test-classes"
  exit 0
fi

unpack "$TARGET/aar/main" "$TARGET/classes"

GEN=$TARGET/generated-sources/r
APK=$TARGET/app-resources.ap_
ASSETS=$TARGET/assets
rm -rf "$GEN" "$ASSETS"; mkdir -p "$GEN" "$ASSETS"
res_args=(-S "$BASEDIR/src/main/res")   # app first: the leftmost -S wins on a clash
pkgs=()
for d in "$TARGET"/aars/main/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  has_res=false
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); has_res=true; fi
  # every library that declares resources (non-empty R.txt) gets its own R class
  # (no second R for a package whose R.java stands in the tree: it keeps its own ids)
  if [ -f "$BASEDIR/src/main/java/${pkg//.//}/R.java" ]; then continue; fi
  if [ -n "$pkg" ] && { [ -s "$d/R.txt" ] || $has_res; }; then pkgs+=("$pkg"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$ASSETS/"; fi
done
if [ -d "$BASEDIR/src/main/assets" ]; then cp -r "$BASEDIR/src/main/assets/." "$ASSETS/"; fi
pkgs+=(io.privonor.sdk)   # the play-time SDK's resources (io.privonor.sdk.R; the tree has no R.java for it)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  -A "$ASSETS" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$APK"
