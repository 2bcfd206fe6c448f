#!/usr/bin/env bash
# Compiles Kotlin first (with the Android Extensions plugin), then Java against it.
# Usage: compile.sh main|test <maven class path> <kotlin compiler class path>
set -euo pipefail
mode=$1; cp=$2; kcp=$3
T=$PWD/target
if [ "$mode" = main ]; then
  srcs=(src/main/java stubs "$T/generated-sources/r"); out=$T/classes; kout=$T/kotlin-classes
else
  srcs=(src/test/java); out=$T/test-classes; kout=$T/kotlin-test-classes
fi
[ -d "${srcs[0]}" ] || exit 0
# Nothing to do when no source, resource or main class changed since the last compile.
stamp=$out/.compiled
inputs=("${srcs[@]}" src/main/res src/main/AndroidManifest.xml "$T/classes/.compiled")
[ "$mode" = main ] && inputs=(src/main stubs)
if [ -f "$stamp" ] && [ -z "$(find "${inputs[@]}" -newer "$stamp" 2>/dev/null | head -1)" ]; then exit 0; fi
cp=$(echo "$cp" | tr ':' '\n' | grep -vx "$out" | paste -sd: -):$T/aar-classes
# test-parameter-injector (Robolectric's) carries Kotlin module files newer than this kotlinc can read.
kcpath=$(echo "$cp" | tr ':' '\n' | grep -v '/test-parameter-injector-' | paste -sd: -)
ext=$(echo "$kcp" | tr ':' '\n' | grep '/kotlin-android-extensions-[0-9.]*\.jar$')
rm -rf "$kout"; mkdir -p "$kout" "$out"
if [ -n "$(find "${srcs[@]}" -name '*.kt' | head -1)" ]; then
  java -Xmx2g -cp "$kcp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -d "$kout" -classpath "$kcpath" \
    -no-stdlib -no-reflect -jvm-target 1.8 -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:ignore -nowarn \
    -Xplugin="$ext" -P plugin:org.jetbrains.kotlin.android:package=com.dalteza.myreceipts \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    -P plugin:org.jetbrains.kotlin.android:experimental=true \
    "${srcs[@]}"
fi
find "${srcs[@]}" -name '*.java' > "$T/$mode-java-files.txt"
if [ -s "$T/$mode-java-files.txt" ]; then
  javac -nowarn -encoding UTF-8 -proc:none -g -d "$out" -cp "$cp:$kout" @"$T/$mode-java-files.txt"
fi
cp -r "$kout"/. "$out"/
touch "$stamp"
