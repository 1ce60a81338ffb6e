#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that it copied under target/aar, puts their
# classes on the class path (test AARs on the test class path only), links the app's and the
# libraries' resources with Debian's aapt into target/resources.ap_ with an R class for every
# library package, and writes the config through which Robolectric finds the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar/x $t/generated-sources/r
mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-classes
  for aar in $t/aar/$kind/*.aar; do
    d=$t/aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    [ $kind = test ] && continue
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    [ -d "$d/res" ] || continue
    # aapt v1 knows neither <id name="x"/> in values nor android:lStar (API 31).
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[^/>]*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
    res+=(-S "$d/res")
  done
done
# Debian's framework-res predates android:dataExtractionRules (API 31): aapt links a copy without it,
# and Robolectric reads the manifest as it is.
sed '/android:dataExtractionRules/d' src/main/AndroidManifest.xml > $t/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --non-constant-id -M $t/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's own R is src/main/java/uk/brivelin/cyberalexreflectpoc_v0/R.java; res/values/public.xml keeps its ids.
rm $t/generated-sources/r/uk/brivelin/cyberalexreflectpoc_v0/R.java
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=uk.brivelin.cyberalexreflectpoc_v0
END
