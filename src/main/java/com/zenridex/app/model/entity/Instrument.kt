package com.zenridex.app.model.entity

import java.io.Serializable

/**
 * Serializable instrument description; accuracy defaults to 0 and color to #000000.
 */
data class Instrument(var id:Int, var working:Boolean, var name:String, var alias:String, var type:String, var accuracy:Int=0, var color:String ="#000000"):Serializable{

}
