-- Sample recorded sessions for tool.NTScriptObjectGenerator; safe to apply again (it deletes its
-- own rows first). The tool reads the first row of ntdatasourcelist_1 (ds_scriptobject below, or
-- ds_sample of sample_sessions.sql where that came first: both 127.0.0.1, client 1, tomcat port
-- 7080 = RecordingHost) and the pages of the test cases' sessions, here with navigation start
-- times 147740000 - 147741020 (the product's epoch: 09/06/2018 22:53 - 23:10 UTC):
--   906000011: ShopHome -> ShopSearch (?q=shoes) -> ShopCart (#cart-count 1), cookie storeid=5;
--   906000012: ShopHome -> ShopSearch (?q=boots), no cookie.
-- Test cases 906011 and 906012 (nttestcaserecord_1) with a placeholder script object '{}' in
-- ntscriptobject_1, which the tool fills in by the rules of ntScript_Object.json (it updates
-- rows, it adds none). Their page dumps: stubs/pagedumps/20180906160000/0/snapshot/.
-- Apply: psql -h 127.0.0.1 -U dorrerio -d test -f stubs/sql/script_object_sessions.sql
DELETE FROM ntdatasourcelist_1 WHERE name = 'ds_scriptobject';
DELETE FROM nvpagemetadatatable_1 WHERE pageid BETWEEN 245 AND 247;
DELETE FROM rumsessiontable_1 WHERE sid IN (906000011, 906000012);
DELETE FROM rumpagetable_1 WHERE sid IN (906000011, 906000012);
DELETE FROM nttestcaserecord_1 WHERE tcid IN (906011, 906012);
DELETE FROM ntscriptobject_1 WHERE tcid IN (906011, 906012);
INSERT INTO ntdatasourcelist_1 VALUES ('ds_scriptobject', 'NV', 'ntuser', '', '1', '127.0.0.1', 5432, 'http', 7080);
INSERT INTO nvpagemetadatatable_1 VALUES (245, 'ShopHome', '/shop/home', 0), (246, 'ShopSearch', '/shop/search', 0), (247, 'ShopCart', '/shop/cart', 0);
INSERT INTO rumsessiontable_1 VALUES (906000011, 147740000, 0, 1, 'shop.local'), (906000012, 147741000, 0, 1, 'shop.local');
-- status 2 = a page dump was captured; cookies are stored URL-encoded
INSERT INTO rumpagetable_1 VALUES
  (906000011, 245, 1, 147740000, 20180906160000, 2, 'storeid%3D5%3Bcur%3DUSD', 'http://shop.local/shop/home', '', 0, 400, NULL),
  (906000011, 246, 2, 147740020, 20180906160000, 2, 'storeid%3D5%3Bcur%3DUSD', 'http://shop.local/shop/search?q=shoes', 'http://shop.local/shop/home', 0, 500, NULL),
  (906000011, 247, 3, 147740040, 20180906160000, 2, 'storeid%3D5%3Bcur%3DUSD', 'http://shop.local/shop/cart', 'http://shop.local/shop/search?q=shoes', 0, 600, NULL),
  (906000012, 245, 1, 147741000, 20180906160000, 2, '', 'http://shop.local/shop/home', '', 0, 400, NULL),
  (906000012, 246, 2, 147741020, 20180906160000, 2, '', 'http://shop.local/shop/search?q=boots', 'http://shop.local/shop/home', 0, 500, NULL);
INSERT INTO nttestcaserecord_1 (tcid, ticid, sequence, priority, sidlist, addedtorepo, duplicate, mode) VALUES
  (906011, 'sample_scriptobject', '[{"name":"ShopHome","type":"page","templateId":0,"eventType":-1},{"name":"Search","type":"action","id":"#search-btn","templateId":0,"eventType":2,"value":""},{"name":"ShopSearch","type":"page","templateId":0,"eventType":-1},{"name":"Add","type":"action","id":"#add-1001","templateId":0,"eventType":2,"value":""},{"name":"ShopCart","type":"page","templateId":0,"eventType":-1}]', 1, '{906000011_1}', 0, 0, 'replay'),
  (906012, 'sample_scriptobject', '[{"name":"ShopHome","type":"page","templateId":0,"eventType":-1},{"name":"Search","type":"action","id":"#search-btn","templateId":0,"eventType":2,"value":""},{"name":"ShopSearch","type":"page","templateId":0,"eventType":-1}]', 1, '{906000012_1}', 0, 0, 'replay');
INSERT INTO ntscriptobject_1 VALUES (906011, '906000011', '{}'), (906012, '906000012', '{}');
