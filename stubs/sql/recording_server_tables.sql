-- Stands in for the recording server's (host product's) database: the recorded-session
-- tables NetTest reads from a data source, normally over a remote connection as ntuser.
-- Here they live in the same database test. Columns are those NetTest's SELECTs use.
-- Suffix: the data source's client id (the filter's clientId / ntdatasourcelist.clientid,
-- else RUM_CLIENT_ID), and for nvclustertable the same id; 1 here.
-- Apply after nettest_schema.sql (it creates the roles). Safe to apply again.
SET ROLE dorrerio;

CREATE TABLE IF NOT EXISTS rumsessiontable_1 (
  sid bigint, sessionstarttime bigint, channel int, browserid int, hostname text);
CREATE TABLE IF NOT EXISTS rumpagetable_1 (
  sid bigint, pageid int, pageinstance int, navigationstarttime bigint, partitionid bigint, status int,
  cookie text, url text, referrer text, navtype int, timetoload bigint, transactionid text);
CREATE TABLE IF NOT EXISTS rumuseractiontable_1 (
  sid bigint, pageinstance int, pageid int, eventtype int, idtype int, id text, elementname text,
  value text, timestamp bigint, elementtype text, elementsubtype text, attr text);
CREATE TABLE IF NOT EXISTS nveventsrecordtable_1 (sid bigint, pageinstance int, eventid int, timestamp bigint);
CREATE TABLE IF NOT EXISTS nvusertimingtable_1 (
  sid bigint, pageinstance int, actionname text, timestamp bigint, type int);
CREATE TABLE IF NOT EXISTS nveventstable_1 (name text, mask int);
CREATE TABLE IF NOT EXISTS nvpagemetadatatable_1 (pageid int, pagename text, pattern text, completeurlflag int);
CREATE TABLE IF NOT EXISTS nvdynamicmetadatatable_1 (
  id int, entity_type int, groupid int, subid int, name text, properties text);
CREATE TABLE IF NOT EXISTS nvclustertable_1 (collectorid int, tomcat_ip text, controller_name text);

-- The maker's scheduler keeps its tasks here (stubs/java DBSchedulerStat writes them; ff1 = task id, ff2 = project folder).
CREATE TABLE IF NOT EXISTS schedulertask_1 (
  id serial PRIMARY KEY, cronstring text, taskname text, expirytime text, schedule text, status text,
  description text, ff1 text, ff2 text);

RESET ROLE;
