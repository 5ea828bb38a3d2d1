#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, res and assets aside) and links the app's
# and the libraries' resources with Debian's aapt into the R classes (target/generated-sources/r) and target/resources.apk.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/merged-assets $T/generated-sources/r
mkdir -p $T/aar $T/merged-assets $T/generated-sources/r $T/classes
RES=()
PKGS=()
for a in $T/aars/*.aar; do
    n=$(basename "$a" .aar)
    d=$T/aar/$n
    unzip -q -o "$a" -d "$d"
    unzip -qq -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null
    for j in "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qq -o "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null
    done
    [ -d "$d/assets" ] && cp -r "$d/assets/." $T/merged-assets/
    # The support libraries only lend classes to materialdatetimepicker: their res clash with androidx's.
    case "$n" in support-*|recyclerview-v7-*) continue ;; esac
    if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
        # aapt 1 does not know aapt2's <id name="x"/> form.
        grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
        # Needs the design library's layout_scrollFlags, and nothing uses it.
        rm -f "$d/res/layout/mdtp_date_time_picker_dialog.xml"
        RES+=(-S "$d/res")
        PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
cp -r src/main/assets/. $T/merged-assets/
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${RES[@]}" -A $T/merged-assets -J $T/generated-sources/r \
    --extra-packages "$EXTRA" -F $T/resources.apk
