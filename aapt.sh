#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt (Maven runs this in generate-sources): R.java for
# the app and for each AAR's package, and target/resources.ap_, which Robolectric loads. It also
# puts the classes of each AAR on the class path, the test-scope ones on the test class path.
set -euo pipefail
cd "$(dirname "$0")/target"
unpack() {  # unpack <folder of .aar files> <classes folder>
    for a in "$1"/*.aar; do
        mkdir -p "${a%.aar}" && (cd "${a%.aar}" && jar xf ../"${a##*/}")
        (cd "$2" && jar xf ../"${a%.aar}"/classes.jar)
    done
}
mkdir -p generated-sources/r classes test-classes
unpack aar classes
unpack test-aar test-classes
res=()
for d in material appcompat $(ls -d aar/*/ | xargs -n1 basename | grep -vx -e material -e appcompat); do
    if [ -d aar/$d/res ]; then res+=(-S aar/$d/res); fi  # dependents first, so their values win
done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    -F resources.ap_ --extra-packages "$packages"
