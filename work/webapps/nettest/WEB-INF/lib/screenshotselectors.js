// phantomjs screenshotselectors.js <url> <css,css...> | <url> <output>@selector <css,css...> | <url> <output>@file <file of css,css...>
// prints {"css":..,"datauri":..} for each element found, then "not found css count is <n>"
var system = require('system'), args = system.args, page = require('webpage').create();
var list = args[args.length - 1];
if (/@file$/.test(args[args.length - 2])) list = require('fs').read(list);
var missing = 0;
page.viewportSize = {width: 1280, height: 800};
page.open(args[1], function () {
  list.split(',').forEach(function (css) {
    var r = page.evaluate(function (c) {
      var e = document.querySelector(c);
      return e && e.getBoundingClientRect();
    }, css);
    if (!r) { missing++; return; }
    page.clipRect = {top: r.top, left: r.left, width: r.width, height: r.height};
    console.log(JSON.stringify({css: css, datauri: 'data:image/png;base64,' + page.renderBase64('PNG')}));
  });
  console.log('not found css count is ' + missing);
  phantom.exit();
});
