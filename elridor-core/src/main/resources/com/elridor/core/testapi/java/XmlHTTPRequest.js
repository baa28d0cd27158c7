/* Keeps window.__provarPendingXMLHttpRequests as the list of XMLHttpRequests sent and not yet
   ended, each as its method and URL. The driver joins this script into one line. */
(function () {
  if (window.__provarPendingXMLHttpRequests !== undefined) {
    return;
  }
  var pending = window.__provarPendingXMLHttpRequests = [];
  var proto = window.XMLHttpRequest.prototype;
  var open = proto.open;
  var send = proto.send;
  proto.open = function (method, url) {
    this.__trackedRequest = method + ' ' + url;
    return open.apply(this, arguments);
  };
  proto.send = function () {
    var xhr = this;
    var request = xhr.__trackedRequest;
    var ended = function () {
      var index = pending.indexOf(request);
      if (index >= 0) {
        pending.splice(index, 1);
      }
      xhr.removeEventListener('loadend', ended);
    };
    pending.push(request);
    xhr.addEventListener('loadend', ended);
    try {
      return send.apply(this, arguments);
    } catch (e) {
      ended();
      throw e;
    }
  };
})();
