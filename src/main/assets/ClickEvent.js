<script type="text/javascript">
// Put in front of a post's HTML. A tap on a picture hands every picture of the page, as
// "id,refer,url", and the tapped one to OpenImageBridge; a tap inside an element with a pid or
// uid attribute hands that id on.
document.addEventListener('click', function (e) {
    var t = e.target;
    if (t.tagName === 'IMG') {
        var list = [], imgs = document.getElementsByTagName('img');
        for (var i = 0; i < imgs.length; i++) {
            list.push(imgs[i].getAttribute('id') + ',' + imgs[i].getAttribute('refer') + ',' + imgs[i].src);
        }
        OpenImageBridge.openImage(JSON.stringify(list), t.src);
        return;
    }
    for (; t && t.getAttribute; t = t.parentNode) {
        if (t.getAttribute('pid')) return OpenImageBridge.openReview(t.getAttribute('pid'));
        if (t.getAttribute('uid')) return OpenImageBridge.openAvatar(t.getAttribute('uid'));
    }
});
</script>
