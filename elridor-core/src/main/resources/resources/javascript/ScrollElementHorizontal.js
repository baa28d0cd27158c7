/* Scrolls the element (arguments[0]) to the horizontal middle of the view. Internet Explorer
   (arguments[1] true) has no scroll options, so the window is scrolled by the offset instead. */
var elem = arguments[0];
var isIE = arguments[1];
if (isIE) {
  elem.scrollIntoView(true);
  var rect = elem.getBoundingClientRect();
  var viewWidth = window.innerWidth || document.documentElement.clientWidth;
  window.scrollBy(rect.left + rect.width / 2 - viewWidth / 2, 0);
} else {
  elem.scrollIntoView({block: 'nearest', inline: 'center'});
}
