// Stand-in for the TS WEB access page: the functions that runnative calls
// through the page bridge. Each page call is printed as "page: <name> <value>".
// The bridge sets username, server and rdppass before this script runs.
var window = this;

function testbridge() {
   return "ok";
}

function encode64(text) {
   return java.util.Base64.getEncoder().encodeToString(new java.lang.String(text).getBytes("UTF-8"));
}

function show(name, value) {
   print("page: " + name + " " + value);
}

function alert(value) { show("alert", value); }
function setsignal(value) { show("setsignal", value); }
function percentage(value) { show("percentage", value); }
function setlasterror(value) { show("setlasterror", value); }
function setpopupexist(value) { show("setpopupexist", value); }
function setjavainside(value) { show("setjavainside", value); }
