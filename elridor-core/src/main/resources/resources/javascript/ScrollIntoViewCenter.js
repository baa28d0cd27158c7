/* Scrolls the element (arguments[0]) to the vertical middle of the view. Internet Explorer
   (arguments[1] true) has no scroll options, so the window is scrolled by the offset instead. */
var elem = arguments[0];
var isIE = arguments[1];
if (isIE) {
  elem.scrollIntoView(true);
  var rect = elem.getBoundingClientRect();
  var viewHeight = window.innerHeight || document.documentElement.clientHeight;
  window.scrollBy(0, rect.top + rect.height / 2 - viewHeight / 2);
} else {
  elem.scrollIntoView({block: 'center', inline: 'nearest'});
}
