#!/bin/bash
# Applies NetTest's schema and the recording-server stand-in tables to database test.
cd "$(dirname "$0")" || exit 1
PGOPTIONS='-c client_min_messages=warning' psql -h 127.0.0.1 -U postgres -d test -q -v ON_ERROR_STOP=1 \
  -f nettest_schema.sql -f ../../../../stubs/sql/recording_server_tables.sql
