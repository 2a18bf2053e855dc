// Applies the app's settings, written by the app into customscript/: the dark theme, online
// images (appDetail "Min": the images are not on the device) and the downloaded videos.
(function () {
    if (typeof isDarkTheme !== "undefined" && isDarkTheme) {
        document.body.className += " dark";
    }
    if (typeof appDetail !== "undefined" && appDetail === "Min") {
        var images = document.querySelectorAll("img[data-online]");
        for (var i = 0; i < images.length; i++) {
            images[i].src = images[i].getAttribute("data-online");
        }
    }
    if (typeof downloadedVideos !== "undefined") {
        var links = document.querySelectorAll("a.video-link");
        for (var j = 0; j < links.length; j++) {
            var name = decodeURIComponent(links[j].getAttribute("href").substring(6));
            if (downloadedVideos.indexOf(name.replace(/[^\w\s]/g, "")) >= 0) {
                links[j].className += " downloaded";
            }
        }
    }
})();
