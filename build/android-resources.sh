#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and links the app's resources with aapt2,
# keeping every id that src/main/java/pt/beware/buscore/R.java gives (see shared/BUILD.md).
# Run by Maven (exec-maven-plugin) in generate-sources, from the project folder.
set -euo pipefail
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/aar $T/aapt $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

packages=()
libs=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.unpacked" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
        done
        touch "$dir/.unpacked"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f $T/aapt/$name.zip ] || aapt2 compile --dir "$dir/res" -o $T/aapt/$name.zip
        libs+=(-R $T/aapt/$name.zip)
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# Test-only AARs (Robolectric's androidx.test) go onto the test class path.
for aar in $T/aars-test/*.aar; do
    [ -f "$aar" ] || continue
    [ -f "$T/aars/$(basename "$aar")" ] && continue
    dir=$T/aar-test/$(basename "$aar" .aar)
    if [ ! -f "$dir/.unpacked" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/test-classes
        touch "$dir/.unpacked"
    fi
done

# One line per resource that R.java names: "pt.beware.buscore:type/name = 0x7f......". Styles
# are named with dots where R.java has underscores.
awk '/public static final class/ { type = $5 }
     /public static final int [A-Za-z0-9_]+ = 0x/ && type != "styleable" {
         name = $5; if (type == "style") gsub("_", ".", name)
         sub(";", "", $7); print "pt.beware.buscore:" type "/" name " = " $7 }' \
    src/main/java/pt/beware/buscore/R.java > $T/aapt/stable-ids.txt

rm -f $T/aapt/app.zip
aapt2 compile --dir src/main/res -o $T/aapt/app.zip
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt2 link -o $T/resources.ap_ -I "$FRAMEWORK_RES" --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay "${libs[@]}" -R $T/aapt/app.zip --java $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" --stable-ids $T/aapt/stable-ids.txt
# The kept R.java is the app's R.
rm -f $T/generated-sources/r/pt/beware/buscore/R.java

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=pt.beware.buscore
PROPS
