#!/usr/bin/env bash
# Run by the build (generate-sources), after Maven has copied the resolved AARs to target/aar.
# Unpacks each AAR's classes into target/classes and links its resources with the app's through
# Debian's aapt: R for the app and every library, the resource APK and Robolectric's config.
set -e
t=target; gen=$t/generated-sources/r
rm -rf $t/aars $gen
mkdir -p $t/aars $gen $t/classes/com/android/tools
res=() packages=()
for aar in $t/aar/*.aar; do
  dir=$t/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/classes
  if [ -d "$dir/res" ]; then
    # aapt v1 takes ids only as <item type="id">.
    grep -rlZ '<id name=' "$dir/res" | xargs -0r sed -i 's/<id name=/<item type="id" name=/g'
    res+=(-S "$dir/res")
  fi
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $gen -F $t/resources.apk
javac -nowarn -d $t/classes $(find $gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$PWD/$t/resources.apk" > $t/classes/com/android/tools/test_config.properties
