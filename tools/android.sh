#!/usr/bin/env bash
# Puts the classes of each AAR (copied by the pom to target/aar and target/test-aar) on the class
# path (target/classes, target/test-classes). Compiles src/main/res with the AARs' own resources through Debian's aapt into the resource
# package that Robolectric loads, and writes R classes for the libraries (the app's R.java is
# committed with fixed ids, pinned by res/values/public.xml).
set -euo pipefail
framework=$1
t=target
unpack() { # $1: folder of .aar files, $2: class folder
  for f in "$1"/*.aar; do
    d=${f%.aar}
    [ -d "$d" ] && continue
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  done
}
unpack $t/aar $t/classes
[ -d $t/test-aar ] && unpack $t/test-aar $t/test-classes
rm -rf $t/generated-r $t/aapt/res && mkdir -p $t/generated-r $t/aapt/res
dirs=() pkgs=()
for aar in $t/aar/*/; do
  name=$(basename "$aar")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    cp -r "$aar/res" $t/aapt/res/$name
    dirs+=(-S $t/aapt/res/$name)
  fi
  if [ -s "$aar/R.txt" ]; then
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1))
  fi
done
# Old aapt refuses some aapt2-era forms: <id name=.../> and android:lStar (absent from API 29)
find $t/aapt/res -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
  -e 's/ android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"\/>/d' {} +
# The merged manifest (no library manifests are merged in), and aapt's copy without the attributes
# that API 29's framework-res lacks
sed -e '/tools:node="remove"/d' src/main/AndroidManifest.xml > $t/aapt/merged.xml
sed -E 's/android:(dataExtractionRules|foregroundServiceType)="[^"]*"//' $t/aapt/merged.xml > $t/aapt/AndroidManifest.xml
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id -M $t/aapt/AndroidManifest.xml -S src/main/res "${dirs[@]}" \
  -I "$framework" -F $t/resources.ap_ -J $t/generated-r --extra-packages "$extra"
rm -f $t/generated-r/com/evnovio/gudariwallet/R.java
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$t/aapt/merged.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.evnovio.gudariwallet
PROPS
