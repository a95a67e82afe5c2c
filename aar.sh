#!/bin/bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path: this unpacks each AAR that
# the build copied, puts its classes.jar into target/classes (target/test-classes for the tests'),
# and runs aapt once over the app's resources and the AARs', to make the R classes and the
# resources.ap_ that Robolectric loads.
set -e
cd "$(dirname "$0")"
root=$PWD
res=()
packages=()
for pair in aar:classes aar-test:test-classes; do
    mkdir -p "target/${pair#*:}"
    for aar in target/"${pair%:*}"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$root/$aar")
        [ -f "$dir/classes.jar" ] && (cd "target/${pair#*:}" && jar xf "$root/$dir/classes.jar")
        [ "${pair%:*}" = aar ] || continue
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    done
done
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J target/generated-sources/r -F target/resources.ap_
