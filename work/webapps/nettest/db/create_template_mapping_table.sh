#!/bin/bash
# Creates nvpagetemplatemapping_<client id>, the parent of the per-period tables that
# create_template_mapping_partition_table.sh adds. Usage: create_template_mapping_table.sh <client id>
psql -h 127.0.0.1 -U dorrerio -d test -q -v ON_ERROR_STOP=1 -c "CREATE TABLE IF NOT EXISTS nvpagetemplatemapping_$1 (id serial, navigationstart bigint, sid bigint, pageinstance int, pageid int, templateid int, pagestatelist text)"
