/*
 * Recursive tree of named nodes, each holding its children in child.
 */
package com.cyvilor.weex.bean

data class PickerDataBean(
    val child: List<PickerDataBean> = listOf(),
    val id: String = "",
    val name: String = ""
) {
    /**
     * Returns only name, so anything that renders the bean through toString shows just that label.
     */
    override fun toString(): String {
        return name;
    }
}
