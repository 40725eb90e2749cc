#!/bin/bash
# The start command: builds, then launches the app under Robolectric (its host here) against the
# stand-in forum server from stubs/, printing the texts of each screen it reaches.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.soltetec.qianliexianform.start.AppStart
