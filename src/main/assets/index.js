// { "framework": "Vue" }
/* The launch page: the plainest Weex page, one text. */
new Vue({
  el: '#root',
  render: function (h) {
    return h('div', [h('text', '餐饮商家')])
  }
})
