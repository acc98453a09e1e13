-- NetTest's own tables for client id 1 (nt.clientid), in database test.
-- Safe to apply again: roles and tables are created only when absent.
-- Tables the code creates itself at run time are left out: nttestcaserecord_temp,
-- nttoolsessions_1, ntscenariokeywordtable_1 and nvpagetemplatemapping_1 with its
-- partitions (db/create_template_mapping*.sh).

-- Roles the code connects as. dorrerio (the settings' user) owns everything; the others
-- are members of it and switch to it on login, so tables any of them creates at run time
-- belong to dorrerio too and stay usable by all.
DO $$
DECLARE r text;
BEGIN
  FOREACH r IN ARRAY ARRAY['dorrerio', 'ntuser', 'dbuser', 'appuser', 'ntdbuser', 'acme'] LOOP
    IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = r) THEN
      EXECUTE format('CREATE ROLE %I LOGIN', r);
    END IF;
  END LOOP;
END $$;
GRANT dorrerio TO ntuser, dbuser, appuser, ntdbuser, acme;
ALTER ROLE ntuser SET role = 'dorrerio';
ALTER ROLE dbuser SET role = 'dorrerio';
ALTER ROLE appuser SET role = 'dorrerio';
ALTER ROLE ntdbuser SET role = 'dorrerio';
ALTER ROLE acme SET role = 'dorrerio';
GRANT CREATE ON SCHEMA public TO dorrerio;

SET ROLE dorrerio;

-- Test-case repository. Column order matters: NTRecordStat COPYs into a LIKE copy of it
-- with no column list. tcid has no unique index, because that COPY writes 0 into every row.
CREATE TABLE IF NOT EXISTS nttestcaserecord_1 (
  tcid serial, ticid varchar(128), tags int[], sequence text, sequence_hash int, priority int,
  sidlist text[], addedtorepo int, duplicate int, scripturl text, mode text, completesequence text,
  estimatedtime bigint, frequency int, flag int DEFAULT 0, repoid int);
CREATE TABLE IF NOT EXISTS ntduplicatetestcase_1 (ticid varchar(128), ticid_d varchar(128), tid int);
CREATE TABLE IF NOT EXISTS ntarchivetestcaserecord_1 (
  tcid int, ticid varchar(128), tags int[], sequence text, sequence_hash int, priority int,
  sidlist text[], addedtorepo int, duplicate int, scripturl text, mode text, completesequence text);
CREATE TABLE IF NOT EXISTS nttestcasecomment_1 (tcid int, comment text, loginuser text, timestamp bigint, trnum int);
CREATE TABLE IF NOT EXISTS nttagmetadata_1 (
  id serial, name text, usergivenname text, sequence text, followseq smallint, description text,
  type smallint, flag smallint);
CREATE TABLE IF NOT EXISTS nttagrecord_1 (
  ticid varchar(128), tagid int, count bigint, duplicate bigint, addedtorepo bigint,
  p1 bigint, p2 bigint, p3 bigint, p4 bigint, p5 bigint);

-- Test-case identification runs and their tasks
CREATE TABLE IF NOT EXISTS ntticrecord_1 (
  ticid varchar(128), starttime bigint, endtime bigint, minpage int, maxsession bigint,
  p1t int, p2t int, p3t int, p4t int, count int, rawrecordcount bigint, datasourcename text,
  runat bigint, mode text);
CREATE TABLE IF NOT EXISTS ntticpendingrecord_1 (
  ticid varchar(128), starttime bigint, endtime bigint, datasourcename text, runat bigint, mode text);
CREATE TABLE IF NOT EXISTS nttaskentries_1 (
  parenttaskid varchar(128), taskid int, progress text, pid bigint, starttime bigint, endtime bigint,
  taskcmd text, taskargs text, startat bigint, completedat bigint, errortype int, error text);
CREATE TABLE IF NOT EXISTS ntdatasourcelist_1 (
  name text, type text, username text, password text, clientid text, ip text, port int,
  protocol text, tomcatport int);
CREATE TABLE IF NOT EXISTS ntpagestatemetadata_1 (id serial, name text, pagename text, description text);
CREATE TABLE IF NOT EXISTS ntpagestaterulemetadata_1 (
  id serial, page_state_id int, type smallint, selector text, valuetype smallint, value text, mode smallint);

-- Test plans and their runs
CREATE TABLE IF NOT EXISTS nttestplan_1 (
  id serial, name text, timestamp bigint, description text, lastrun bigint, rules text, project_name text);
CREATE TABLE IF NOT EXISTS nttestplanrecord_1 (testplanid int, tcid int);
CREATE TABLE IF NOT EXISTS nttestplanexecution_1 (
  netstormtr int, testplanid int[], starttime bigint, completed int, totaltestcase int, passed int,
  failed int, duration bigint, testrunname text, description text, profileid int, release text,
  build int, cluster boolean, lastrun bigint, keyword text);
CREATE TABLE IF NOT EXISTS nttestcaseexecutionhistory_1 (
  tcid int, supertr int, testrun int, testplanid int, status text, message text, error text,
  errortype text, errormessage text, starttime bigint, formated_starttime text, duration bigint,
  totalpageexecution int, release text, build int, tag text[], slaveid int, partition text);
CREATE TABLE IF NOT EXISTS nttestcaseexecutiontag_1 (id serial, tag text);
CREATE TABLE IF NOT EXISTS ntnstrmappingtable_1 (supertr int, tcid int, nstr int, seq int);
CREATE TABLE IF NOT EXISTS ntexecutionreporttable_1 (
  testrun int, starttime bigint, scriptname text, pagename text, pagestatus text, sessionstatus text,
  type text, url text, selector text, pageresponsetime bigint);
CREATE TABLE IF NOT EXISTS ntbuildmetadata_1 (build int, release numeric, added_date bigint, comment text);
CREATE TABLE IF NOT EXISTS nttestscheduleexecution_1 (
  taskid serial, name text, build int, release text, profileid int, description text, cronstring text,
  schedule text, expirytime text, host text, taskdescription text, testplanid text, testplanname text,
  priority text, clustermode boolean, mailto text, mailbody text, mailsubject text);
CREATE TABLE IF NOT EXISTS ntworkernodeinfo_1 (
  id serial, tomcat_ip text, tomcat_port int, controller_name text, protocol text, cavmon_port int,
  active boolean, weight int);

-- Execution profiles
CREATE TABLE IF NOT EXISTS ntexecutionprofile_1 (
  id serial, name text, description text, browsermode boolean, parallelexecution int, executionorder int);
CREATE TABLE IF NOT EXISTS ntprofilebrowser_1 (profileid int, browsername text, browserid int, percentage int);
CREATE TABLE IF NOT EXISTS ntprofilehostmapping_1 (profileid int, recordedhost text, actualhost text);
CREATE TABLE IF NOT EXISTS ntprofilekeywords_1 (profileid int, keyword text, prescript text, postscript text);

-- Scripts, pre-scripts, forms and data sets
CREATE TABLE IF NOT EXISTS ntscriptobject_1 (tcid int, sid text, scriptobject text);
CREATE TABLE IF NOT EXISTS ntprepostscriptmapping_1 (
  id serial, tcid int, pagestate_id int, type int, prescript text, timestamp bigint);
CREATE TABLE IF NOT EXISTS ntformmappingtable_1 (
  pageid int, formid int, formname text, fieldid int, fieldname text, value text, properties text);
CREATE TABLE IF NOT EXISTS ntdatasettable_1 (datasetid serial, name text, description text, timestamp bigint);
CREATE TABLE IF NOT EXISTS ntdatasetproperty_1 (
  id serial, datasetid int, objectstate text, operator text, objectvalue text);
CREATE TABLE IF NOT EXISTS ntdatasetentrytable_1 (datasetid int);

-- Screenshots (COPY with no column list, so column order matters). NTScreenShot uses the
-- temp table without the client suffix, NTScreenShots with it.
CREATE TABLE IF NOT EXISTS ntimagestorage_1 (selector text, pageid text, datauri text, templateid_pageid text);
CREATE TABLE IF NOT EXISTS nttempimagestorage (templateid_pageid text, selector text);
CREATE TABLE IF NOT EXISTS nttempimagestorage_1 (templateid_pageid text, selector text);

-- Selenium projects, git repositories, TestLink
CREATE TABLE IF NOT EXISTS ntmavenprojectdetail_1 (
  projectid serial, project_name text, project_path text, project_type text, description text,
  groupid text, artifactid text, version text, isduplicate_project boolean);
CREATE TABLE IF NOT EXISTS ntseleniumrecord_1 (projectid int, tcid int);
CREATE TABLE IF NOT EXISTS ntgitconfig_1 (id serial, url text, username text, password text, branch text);
CREATE TABLE IF NOT EXISTS ntrepo_1 (
  id serial, gitconfigid int, project_name text, repo_url text, name text, branch text, type text,
  projectbase text, listtype text, testcases text, creation_time bigint, last_updated bigint);
CREATE TABLE IF NOT EXISTS nttestlinkconfig_1 (
  id serial, username text, password text, accesskey text, testlinkurl text, testlinkproject text,
  gitproject text);

RESET ROLE;
