/* Scrolls the element (arguments[0]) into view unless it is fully visible already, aligned to
   the top of the view when arguments[1] is true, else to the bottom. */
var elem = arguments[0];
var alignToTop = arguments[1];
var rect = elem.getBoundingClientRect();
var viewHeight = window.innerHeight || document.documentElement.clientHeight;
var viewWidth = window.innerWidth || document.documentElement.clientWidth;
if (rect.top < 0 || rect.left < 0 || rect.bottom > viewHeight || rect.right > viewWidth) {
  elem.scrollIntoView(alignToTop);
}
