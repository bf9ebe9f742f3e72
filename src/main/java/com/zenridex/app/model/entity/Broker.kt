/*
 * Holds a broker's name, package name, install link and integer icon.
 */
package com.zenridex.app.model.entity

data class Broker (
    var name:String,
    var packageName:String,
    var installLink:String,
    val icon:Int
){
}
