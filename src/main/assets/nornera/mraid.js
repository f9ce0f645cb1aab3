// The MRAID bridge of NorneRa ads: an ad's commands go to the SDK as "ubee://mraid?command=<name>&..."
// and the SDK sends the ad's state back through mraid._set(properties) and mraid._error(message, action).
(function () {
  var mraid = window.mraid = {};
  var props = {
    state: "loading", placementType: "inline", viewable: false, supports: {},
    maxSize: {width: 0, height: 0}, screenSize: {width: 0, height: 0},
    defaultPosition: {x: 0, y: 0, width: 0, height: 0}, currentPosition: {x: 0, y: 0, width: 0, height: 0}
  };
  var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
  var resizeProperties = null;
  var orientationProperties = {allowOrientationChange: true, forceOrientation: "none"};
  var listeners = {};

  function fire(event, args) {
    var list = (listeners[event] || []).slice();
    for (var i = 0; i < list.length; i++) {
      list[i].apply(window, args);
    }
  }

  function send(command, params) {
    var query = "command=" + encodeURIComponent(command);
    for (var key in params) {
      if (params[key] !== undefined && params[key] !== null) {
        query += "&" + encodeURIComponent(key) + "=" + encodeURIComponent(String(params[key]));
      }
    }
    window.location = "ubee://mraid?" + query;
  }

  function copy(object) {
    var result = {};
    for (var key in object) {
      result[key] = object[key];
    }
    return result;
  }

  mraid.getVersion = function () { return "2.0"; };
  mraid.getState = function () { return props.state; };
  mraid.getPlacementType = function () { return props.placementType; };
  mraid.isViewable = function () { return props.viewable; };
  mraid.supports = function (feature) { return props.supports[feature] === true; };
  mraid.getMaxSize = function () { return copy(props.maxSize); };
  mraid.getScreenSize = function () { return copy(props.screenSize); };
  mraid.getDefaultPosition = function () { return copy(props.defaultPosition); };
  mraid.getCurrentPosition = function () { return copy(props.currentPosition); };

  mraid.addEventListener = function (event, listener) {
    (listeners[event] = listeners[event] || []).push(listener);
  };
  mraid.removeEventListener = function (event, listener) {
    var list = listeners[event] || [];
    for (var i = list.length - 1; i >= 0; i--) {
      if (listener === undefined || list[i] === listener) {
        list.splice(i, 1);
      }
    }
  };

  mraid.getExpandProperties = function () { return copy(expandProperties); };
  mraid.setExpandProperties = function (properties) {
    for (var key in properties) {
      expandProperties[key] = properties[key];
    }
  };
  mraid.getResizeProperties = function () { return resizeProperties && copy(resizeProperties); };
  mraid.setResizeProperties = function (properties) { resizeProperties = copy(properties); };
  mraid.getOrientationProperties = function () { return copy(orientationProperties); };
  mraid.setOrientationProperties = function (properties) {
    for (var key in properties) {
      orientationProperties[key] = properties[key];
    }
    send("setOrientationProperties", orientationProperties);
  };

  mraid.open = function (url) { send("open", {url: url}); };
  mraid.close = function () { send("close", {}); };
  mraid.useCustomClose = function (custom) {
    expandProperties.useCustomClose = custom;
    send("useCustomClose", {useCustomClose: custom});
  };
  mraid.expand = function (url) {
    send("expand", {url: url, useCustomClose: expandProperties.useCustomClose});
  };
  mraid.resize = function () {
    if (!resizeProperties) {
      fire("error", ["Resize properties are not set", "resize"]);
    } else {
      send("resize", resizeProperties);
    }
  };
  mraid.playVideo = function (url) { send("playVideo", {url: url}); };
  mraid.storePicture = function (url) { send("storePicture", {url: url}); };
  mraid.createCalendarEvent = function (event) {
    var times = {start: Date.parse(event.start), end: Date.parse(event.end)};
    var parameters = copy(event);
    for (var key in times) {
      if (!isNaN(times[key])) {
        parameters[key] = times[key];
      }
    }
    send("createCalendarEvent", {event: JSON.stringify(parameters)});
  };

  mraid._set = function (update) {
    var old = {state: props.state, viewable: props.viewable, size: props.currentPosition};
    for (var key in update) {
      props[key] = update[key];
    }
    if (old.state === "loading" && props.state !== "loading") {
      fire("ready", []);
    } else if (old.state !== props.state) {
      fire("stateChange", [props.state]);
    }
    if (old.viewable !== props.viewable) {
      fire("viewableChange", [props.viewable]);
    }
    if (old.size.width !== props.currentPosition.width || old.size.height !== props.currentPosition.height) {
      fire("sizeChange", [props.currentPosition.width, props.currentPosition.height]);
    }
  };
  mraid._error = function (message, action) { fire("error", [message, action]); };
})();
