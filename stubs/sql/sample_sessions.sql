-- Sample recorded sessions for trying test-case identification; safe to apply again
-- (it deletes its own rows first). Window: 03/15/2021 10:00:00 - 11:00:00 UTC; times are in the
-- product's epoch: Unix seconds less NS_WDIR/hpd/rum/.cav_epoch.diff (1388534400), actions in ms.
--   906000001, 906000002: Home -click #search-btn-> Search (types "shoes" in #q) -click #add-1001
--     (#add-1002)-> Cart;  906000003: Home -click #search-btn-> Search;  906000004: Home -click
--     #login-> Checkout;  906000005: as 906000001 with #add-1003, at 11:30 (outside the window,
--     inside its 12-hour cluster, which the functional tools read).
-- Their page dumps: stubs/pagedumps (served by stubs/java/com/dorrerio/standin/RecordingHost).
-- Data sources: ds_sample (127.0.0.1, local) and ds_sample_host ("localhost": a host other than
-- this one to the tools, so they download page dumps from it); tomcat port 7080 = RecordingHost.
-- Page state SampleCartFilled: a SampleCart page whose #cart-count holds 1.
-- Event SampleCartView (mask 2401), recorded on the cart pages.
-- Apply: psql -h 127.0.0.1 -U dorrerio -d test -f stubs/sql/sample_sessions.sql
DELETE FROM rumsessiontable_1 WHERE sid BETWEEN 906000001 AND 906000009;
DELETE FROM rumpagetable_1 WHERE sid BETWEEN 906000001 AND 906000009;
DELETE FROM rumuseractiontable_1 WHERE sid BETWEEN 906000001 AND 906000009;
DELETE FROM nvpagemetadatatable_1 WHERE pageid BETWEEN 241 AND 244;
DELETE FROM ntdatasourcelist_1 WHERE name IN ('ds_sample', 'ds_sample_host');
DELETE FROM nveventstable_1 WHERE name = 'SampleCartView';
DELETE FROM nveventsrecordtable_1 WHERE sid BETWEEN 906000001 AND 906000009;
DELETE FROM ntpagestaterulemetadata_1 WHERE page_state_id IN (SELECT id FROM ntpagestatemetadata_1 WHERE name = 'SampleCartFilled');
DELETE FROM ntpagestatemetadata_1 WHERE name = 'SampleCartFilled';
INSERT INTO ntdatasourcelist_1 VALUES ('ds_sample', 'NV', 'ntuser', '', '1', '127.0.0.1', 5432, 'http', 7080),
  ('ds_sample_host', 'NV', 'ntuser', '', '1', 'localhost', 5432, 'http', 7080);
INSERT INTO nvpagemetadatatable_1 VALUES (241, 'SampleHome', '/home', 0), (242, 'SampleSearch', '/search', 0),
  (243, 'SampleCart', '/cart', 0), (244, 'SampleCheckout', '/checkout', 0);
INSERT INTO ntpagestatemetadata_1 (name, pagename, description) VALUES ('SampleCartFilled', 'SampleCart', 'cart holds one item');
INSERT INTO ntpagestaterulemetadata_1 (page_state_id, type, selector, valuetype, value, mode)
  SELECT id, 1, '#cart-count', 0, '1', 0 FROM ntpagestatemetadata_1 WHERE name = 'SampleCartFilled';
INSERT INTO rumsessiontable_1 VALUES (906000001, 227268100, 0, 1, 'shop.local'), (906000002, 227268600, 0, 1, 'shop.local'),
  (906000003, 227269200, 0, 0, 'shop.local'), (906000004, 227269800, 0, 5, 'shop.local'), (906000005, 227273400, 0, 1, 'shop.local');
-- page instance n of a session starts at sessionstart + 20*(n-1); its referrer is the page before;
-- status 2 = a page dump was captured; partition 20210315080000 (8-hour slot of the product)
INSERT INTO rumpagetable_1 SELECT s.sid, p.pageid, p.pi, s.sessionstarttime + 20 * (p.pi - 1), 20210315080000, 2, '',
    'http://shop.local' || p.url, coalesce('http://shop.local' || p.ref, ''), 0, 300 + 100 * p.pi, NULL
  FROM rumsessiontable_1 s JOIN (VALUES (1, 241, '/home', NULL, '125'), (2, 242, '/search', '/home', '125'),
    (3, 243, '/cart', '/search', '125'), (1, 241, '/home', NULL, '34'), (2, 242, '/search', '/home', '3'),
    (2, 244, '/checkout', '/home', '4')) AS p(pi, pageid, url, ref, sids) ON strpos(p.sids, (s.sid - 906000000)::text) > 0
  WHERE s.sid BETWEEN 906000001 AND 906000009;
INSERT INTO rumuseractiontable_1 SELECT s.sid, a.pi, a.pageid, a.et, 1, a.id, a.name, a.val,
    (s.sessionstarttime + 20 * (a.pi - 1) + a.dt) * 1000, a.etype, a.esub, '{}'
  FROM rumsessiontable_1 s JOIN (VALUES (1, 241, 2, '#search-btn', 'Search', '', 5, 'button', 'button', '1235'),
    (2, 242, 3, '#q', 'q', 'c2VvaHM=', 4, 'input', 'text', '125'), (2, 242, 2, '#add-1001', 'Add', '', 8, 'button', 'button', '1'),
    (2, 242, 2, '#add-1002', 'Add', '', 8, 'button', 'button', '2'), (2, 242, 2, '#add-1003', 'Add', '', 8, 'button', 'button', '5'),
    (1, 241, 2, '#login', 'Login', '', 5, 'button', 'button', '4'))
    AS a(pi, pageid, et, id, name, val, dt, etype, esub, sids) ON strpos(a.sids, (s.sid - 906000000)::text) > 0
  WHERE s.sid BETWEEN 906000001 AND 906000009;
INSERT INTO nveventstable_1 VALUES ('SampleCartView', 2401);
INSERT INTO nveventsrecordtable_1 SELECT sid, pageinstance, 2401, navigationstarttime FROM rumpagetable_1
  WHERE sid BETWEEN 906000001 AND 906000009 AND pageid = 243;
-- the tools run once per time span (nttaskentries_1): forget their runs over this window's 12-hour cluster
DELETE FROM nttaskentries_1 WHERE starttime BETWEEN 227232000 AND 227275199 OR endtime BETWEEN 227232000 AND 227275199;
