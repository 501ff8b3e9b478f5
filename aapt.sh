# Unpacks the AARs that maven-dependency-plugin copied to target/aar, links the app's resources over
# theirs with Debian's aapt into target/app.apk, and compiles every package's R into target/classes.
set -e
cd target
rm -rf aars gen && mkdir -p aars gen classes test-classes/com/android/tools
res= packages=
for aar in aar/*.aar; do
  dir=aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res="$res -S $dir/res"
    packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" -J gen -F app.apk
javac -nowarn -d classes $(find gen -name R.java)
echo "android_resource_apk=target/app.apk" > test-classes/com/android/tools/test_config.properties
