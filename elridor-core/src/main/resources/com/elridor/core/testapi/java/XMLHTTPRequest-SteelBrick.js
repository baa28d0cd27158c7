/* As XmlHTTPRequest.js, for quote pages that hold a streaming (CometD) connection open: those
   long-polling requests never end while the page is open, so they are not tracked. */
(function () {
  if (window.__provarPendingXMLHttpRequests !== undefined) {
    return;
  }
  var pending = window.__provarPendingXMLHttpRequests = [];
  var proto = window.XMLHttpRequest.prototype;
  var open = proto.open;
  var send = proto.send;
  proto.open = function (method, url) {
    this.__trackedRequest = String(url).indexOf('/cometd/') >= 0 ? null : method + ' ' + url;
    return open.apply(this, arguments);
  };
  proto.send = function () {
    var xhr = this;
    var request = xhr.__trackedRequest;
    if (request === null) {
      return send.apply(this, arguments);
    }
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
