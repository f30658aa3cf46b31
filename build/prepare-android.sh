#!/usr/bin/env bash
# Build step run by Maven (generate-sources): turns the AAR libraries into what javac, kotlinc, aapt and
# Robolectric can read. Arguments: project base dir, build dir.
set -euo pipefail
base=$1; out=$2
aars=$out/aar; ex=$out/aar-x
rm -rf "$ex"; mkdir -p "$ex" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/assets"
packages=com.valvitra.baselibrary
res=()
for scope in main test; do
  for a in "$aars/$scope"/*.aar; do
    name=$(basename "$a" .aar); d=$ex/$name
    [ -d "$d" ] && continue
    mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    # classes on the class path: main AARs into target/classes, test-only ones into target/test-classes
    # (test-only AARs carry Kotlin 2 module files that kotlinc 1.7 can't read)
    dest=$out/classes; skip=; [ $scope = test ] && dest=$out/test-classes && skip='META-INF/*.kotlin_module'
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$dest" -x "META-INF/versions/*" $skip >/dev/null 2>&1 || true; done
    [ $scope = test ] && continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages=$packages:$pkg
    if [ -d "$d/res" ]; then
      # Debian's aapt v1 reads neither <id name=".."/> nor format= on android: attributes (aapt2 forms)
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      res+=(-S "$d/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$packages" -J "$out/generated-sources/r" -F "$out/resources.ap_"
# what Robolectric's binary resources mode reads
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$out/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.evvilio.icar
PROPS
