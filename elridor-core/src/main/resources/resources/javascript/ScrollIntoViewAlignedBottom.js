/* Scrolls the element (arguments[0]) into view with its bottom at the bottom of the view. */
arguments[0].scrollIntoView(false);
