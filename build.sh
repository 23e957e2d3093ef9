#!/bin/sh
# Builds the app as Gradle would, then runs its test.
set -e
B=build C=node_modules/@capacitor/android/capacitor/src/main M=src/main/AndroidManifest.xml P=com.getcapacitor.android CP= Z=
rm -rf $B && mkdir -p $B/classes/com/android/tools
npm ci
mvn -q dependency:build-classpath -Dmdep.outputFile=$B/cp
aapt2 compile --dir $C/res -o $B/cap.zip
for a in $(tr : ' ' < $B/cp); do
  case $a in
  *.aar) d=$B/$(basename $a .aar) && unzip -qo $a -d $d && CP=$CP:$d/classes.jar
    [ ! -d $d/res ] || { aapt2 compile --dir $d/res -o $d.zip && Z="$Z $d.zip"; }
    P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml) ;;
  *android-all*) unzip -qo $a resources.arsc AndroidManifest.xml -d $B/fw && CP=$CP:$a ;;
  *) CP=$CP:$a ;;
  esac
done
zip -qj $B/fw.zip $B/fw/*
aapt2 link -o $B/app.ap_ -I $B/fw.zip --manifest $M -A src/main/assets -A $C/assets --java $B/gen --extra-packages $P $B/cap.zip $Z
rm $B/gen/mere/ram/stardelivery/R.java
javac -d $B/classes -cp "$CP" $(find src/main/java src/test/java $C/java $B/gen -name '*.java')
printf "android_resource_apk=$B/app.ap_\nandroid_merged_manifest=$M\n" > $B/classes/com/android/tools/test_config.properties
java -Drobolectric.conscryptMode=OFF -cp $B/classes$CP org.junit.runner.JUnitCore mere.ram.stardelivery.MainActivityTest
