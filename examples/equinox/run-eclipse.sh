#!/usr/bin/env bash
# Starts the Eclipse plug-ins of 003, 020 and 024 as their host does: in an Eclipse runtime assembled from Maven Central
# jars (target/host003/plugins, and target/ide/plugins for the IDE) and the build's own bundles (target/bundles),
# on the user's DISPLAY. The JVM ends when the window is closed.
#   examples/equinox/run-eclipse.sh treeview    the tree-view application of 020 (com.ibm.dltj.ls.visualtreeview.application)
#   examples/equinox/run-eclipse.sh workbench   the IDE workbench with 003's and 024's plug-ins (case importer, spell check)
# JAVA_OPTS passes more JVM options. Needs a build (mvn package -DskipTests). Each start has a fresh workspace.
set -e
here=$(cd "$(dirname "$0")/../.." && pwd)
mode=${1:?usage: run-eclipse.sh treeview|workbench}; shift
host=$here/target/host003/plugins ide=$here/target/ide/plugins bundles=$here/target/bundles
case $mode in
  treeview)
    app=com.ibm.dltj.ls.visualtreeview.application
    # 004's data for the tagging editor's lexical annotator, as for SemanticTaggerTestUima
    data=$here/004_ibm/src/main/resources/com/ibm/langware/annotator/data
    JAVA_OPTS="-Duima.datapath=$data:$data/en ${JAVA_OPTS:-}"
    jars="$(ls "$host"/*.jar) $(ls "$ide"/org.eclipse.jface.text-*.jar "$ide"/org.eclipse.text-*.jar)
          $bundles/com.ibm.dltj.ls.visualtreeview.jar $bundles/org.apache.batik.css.jar";;
  workbench)
    app=org.eclipse.ui.ide.workbench
    jars="$(ls "$host"/*.jar "$ide"/*.jar) $bundles/com.ibm.watson.lw.util.plugin.jar $bundles/com.ibm.etools.spellcheck.jar
          $bundles/com.ibm.dltj.jar $bundles/org.apache.batik.css.jar";;
  *) echo "usage: run-eclipse.sh treeview|workbench" >&2; exit 2;;
esac
rt=$here/target/eclipse/$mode
rm -rf "$rt"; mkdir -p "$rt/configuration"
osgi=$(ls "$host"/org.eclipse.osgi-*.jar)
list=""
for j in $jars; do
  [ "$j" = "$osgi" ] && continue
  case $(basename "$j") in
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) s="@2:start";;
    org.eclipse.core.runtime-*) s="@start";;
    *) s="";;
  esac
  list="$list${list:+,}reference:file:$j$s"
done
cat > "$rt/configuration/config.ini" <<CFG
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
eclipse.application=$app
eclipse.consoleLog=true
org.osgi.framework.bootdelegation=*
osgi.install.area=file:$rt
CFG
# EclipseLauncher (examples/src/main/java) stops the framework and the JVM when the application (the window) ends
exec java ${JAVA_OPTS:-} -cp "$osgi:$here/target/classes" com.ibm.langware.host.EclipseLauncher \
  -configuration "$rt/configuration" -data "$rt/workspace" -clean -consoleLog "$@"
