#!/bin/sh
# Starts the app in Robolectric as the launcher does, or from the deep link given as the first argument, with
# the replacement server running; writes target/start/screen.png and target/start/texts.txt.
exec mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.uri="${1:-}"
