#!/bin/bash
# Creates nvpagetemplatemapping_<period>_<client id>, a child of nvpagetemplatemapping_<client id>
# (which it shares columns and id sequence with), for TemplateAssignment to COPY one period's
# rows into. Usage: create_template_mapping_partition_table.sh <client id> <period>
psql -h 127.0.0.1 -U dorrerio -d test -q -v ON_ERROR_STOP=1 -c "CREATE TABLE IF NOT EXISTS nvpagetemplatemapping_$2_$1 () INHERITS (nvpagetemplatemapping_$1)"
