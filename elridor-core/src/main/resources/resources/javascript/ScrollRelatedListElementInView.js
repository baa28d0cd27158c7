/* Asynchronous: finds the element at the XPath (arguments[0]) and scrolls it to the middle of
   the view. Lists below the fold load only when scrolled to, so while the element is missing the
   page is scrolled down by half a view, up to 20 times, 250 ms apart. Calls back true when the
   element was found, else false. */
var xpath = arguments[0];
var callback = arguments[arguments.length - 1];
var attempts = 0;
var find = function () {
  var elem = document.evaluate(xpath, document, null, XPathResult.FIRST_ORDERED_NODE_TYPE, null).singleNodeValue;
  if (elem) {
    elem.scrollIntoView({block: 'center'});
    callback(true);
  } else if (++attempts >= 20) {
    callback(false);
  } else {
    window.scrollBy(0, window.innerHeight / 2);
    window.setTimeout(find, 250);
  }
};
find();
