#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class path (test-only ones on the test class path), and links the app's resources
# and assets with Debian's aapt against framework-res: R.java for the app and for each library
# package that has resources, the .ap_ and the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"
resources=(-S src/main/res)
packages=()
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
for aar in "$target"/aar-main/*.aar "$target"/aar-test/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    [ -d "$dir" ] && continue # the test list holds the main AARs too
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        "$target"/aar-main/*) classes="$target/classes"
            [ -d "$dir/res" ] && resources+=(-S "$dir/res")
            [ -s "$dir/R.txt" ] && packages+=("$(package_of "$dir/AndroidManifest.xml")") ;;
        *) classes="$target/test-classes" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${resources[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$target/generated-sources/r" -F "$target/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$target/resources.ap_" \
    "$(package_of src/main/AndroidManifest.xml)" \
    > "$target/test-classes/com/android/tools/test_config.properties"
