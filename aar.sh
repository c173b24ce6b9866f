#!/usr/bin/env bash
# Run by Maven in generate-sources, after copy-dependencies has put the AARs in target/aar (Maven
# puts no AAR on a class path): unpacks their classes into target/classes, and has Debian's aapt
# link their resources with the app's into R classes and target/resources.apk (read by Robolectric).
set -eu
cd "$(dirname "$0")/target"
rm -rf aar-x r && mkdir -p aar-x r classes
res=(-S ../src/main/res) pkgs=()
for aar in aar/*.aar; do
    d=aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
    if [ -d "$d/res" ]; then
        # aapt knows no <id name="…"/> shorthand
        grep -rlZ '<id name=' "$d/res" | xargs -0r sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g'
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J r -F resources.apk
javac -nowarn -d classes $(find r -name R.java)
