// phantomjs screenshotpages.js <url> [<output>]: prints the page as {"datauri":"data:image/png;base64,..."}
var page = require('webpage').create(), url = require('system').args[1];
page.viewportSize = {width: 1280, height: 800};
page.open(url, function (status) {
  if (status === 'success')
    console.log(JSON.stringify({datauri: 'data:image/png;base64,' + page.renderBase64('PNG')}));
  phantom.exit();
});
