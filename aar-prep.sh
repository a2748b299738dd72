#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR
# dependency to target/aar-files/<groupId>.<artifactId>-<version>.aar.
#  0. unzips each AAR into target/aar/<groupId>.<artifactId>-<version>/;
#  1. unzips each AAR's classes.jar (and libs/*.jar) into target/classes, so kotlinc/javac/surefire see them;
#  2. runs Debian's aapt (v1) once over app res + every library res -> R.java for the app package and
#     every library package (--extra-packages) + target/resources.ap_ for Robolectric's binary resources.
# Usage: aar-prep.sh <basedir> <build dir> <app package>
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_PKG=$3
AAR_DIR=$TARGET/aar
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/r
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
mkdir -p "$CLASSES" "$GEN"
rm -rf "$AAR_DIR"; mkdir -p "$AAR_DIR"
for f in "$TARGET"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d "$AAR_DIR/$n"
done
# aapt v1 rejects a format= on a framework attr inside <declare-styleable>
# ("Attribute "android:alpha" has already been defined", constraintlayout 2.x): drop it.
find "$AAR_DIR" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e \
  's{<attr\b([^>]*)>}{my $a=$1; $a =~ s/\s+format="[^"]*"// if $a =~ /name="android:/; "<attr$a>"}ge'
# aapt2-only shorthand <id name="x"/> (lifecycle >= 2.3, savedstate >= 1.1): aapt v1 says
# "Found tag id where item is expected"; rewrite to <item type="id" name="x"/>.
find "$AAR_DIR" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e \
  's{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g'
# aapt v1 rejects forward references "@id/x" to ids declared later in the same layout (aapt2 accepts
# them; material >= 1.3 has some): "@+id/x" is equivalent and accepted by both.
find "$AAR_DIR" -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
res_args=()
pkgs=()
shopt -s nullglob
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$CLASSES"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # a library needs its own R class if it declares or references resources (non-empty R.txt)
  if [ -s "$d/R.txt" ] || { [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; }; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # androidx.cardview.R is committed in src/main/java with the app's pinned ids (res/values/public.xml)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && [ "$p" != androidx.cardview ] && pkgs+=("$p")
  fi
done
# library assets (libphonenumber's metadata, read by the country code picker) go into the resource apk
rm -rf "$TARGET/assets"; mkdir -p "$TARGET/assets"
for d in "$AAR_DIR"/*/; do [ -d "$d/assets" ] && cp -r "$d/assets/." "$TARGET/assets/"; done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  -A "$TARGET/assets" \
  ${extra:+--extra-packages "$extra"} \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"
echo "aar-prep: $(ls -d "$AAR_DIR"/*/ | wc -l) AARs, R packages: $APP_PKG${extra:+:$extra}"
