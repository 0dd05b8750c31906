#!/bin/bash
# Turns the app's and the AARs' resources into R classes and the resource package Robolectric loads.
# Called by Maven (generate-sources) from the project root; $1 is aapt's framework-res.apk.
set -euo pipefail
framework=$1
target=$PWD/target
rm -rf "$target/aar-res" "$target/aar-assets" "$target/generated-sources/r"
mkdir -p "$target/aar-res" "$target/aar-assets" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"
res_dirs=(-S src/main/res)
if [[ -d stubs/res ]]; then res_dirs+=(-S stubs/res); fi
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-res/$name
  unzip -qo "$aar" -d "$dir"
  if [[ -f $dir/classes.jar ]]; then unzip -qo "$dir/classes.jar" -d "$target/classes"; fi
  if [[ -f $dir/res/values/values.xml ]]; then
    sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
  fi
  if [[ -d $dir/res ]]; then res_dirs+=(-S "$dir/res"); fi
  # The AARs' assets (ThreeTenABP's time-zone data) go into the package, as Gradle merges them.
  if [[ -d $dir/assets ]]; then cp -r "$dir/assets/." "$target/aar-assets/"; fi
  package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # androidx.lifecycle.runtime's R is in the sources, with its ids.
  if [[ -n $package && $package != androidx.lifecycle.runtime && $package != androidx.cardview ]]; then
    packages+=("$package")
  fi
done
if [[ -d stubs/res ]]; then packages+=(com.egeniq.androidtvprogramguide); fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml "${res_dirs[@]}" --auto-add-overlay -A "$target/aar-assets" \
  --extra-packages "$extra" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
