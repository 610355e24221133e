/*
 * Connects JavaScript calls from Weex pages to the AMap location, geocoding and POI search SDKs,
 * and answers each call through its JSCallback as a JSON string. Search methods take one JSON
 * string, which Gson reads into a bean, then build an AMap query, start it asynchronously and
 * reply from the SDK listener. Replies carry "code" "0" with data on success, or "code" "1" with a
 * failure message. The location methods save their newest client in WXApplication's
 * aMapLocationClient, so stopLocation and continueLocation can stop whichever client was stored
 * last. POI results from all three search methods map each PoiItem field by field into
 * POISearchResultData, with coordinates written as strings.
 */
package com.cyvilor.weex.extend.module

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.alibaba.fastjson.JSONObject
import com.cyvilor.weex.WXApplication
import com.cyvilor.weex.bean.AddressComponent
import com.cyvilor.weex.bean.AnnotationLatLng
import com.cyvilor.weex.bean.GeoBean
import com.cyvilor.weex.bean.POIAroundSearchBean
import com.cyvilor.weex.bean.POISearchBean
import com.cyvilor.weex.bean.POISearchResultBean
import com.cyvilor.weex.bean.POISearchResultData
import com.cyvilor.weex.bean.ReGeoResultBean
import com.cyvilor.weex.bean.ReGeoResultData
import com.google.gson.Gson
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import kotlin.concurrent.thread

/**
 * Holds no state of its own; any state shared between calls lives in the WXApplication instance.
 */
class GDLocationServicesModule : WXModule() {
    //单次定位
    @JSMethod
    fun singleLocation(callback: JSCallback){
        // A new client is built on each call with the application context, so separate calls do
        // not share listeners or options.
        val locationClient = AMapLocationClient(WXApplication.getInstance())
        locationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                val json = JSONObject()
                // An AMapLocation with errorCode 0 is a valid fix; a null location and any nonzero
                // code both produce the same failure reply.
                if (location != null && location.errorCode == 0) {
                    json.put("code", "0")
                    json.put("latitude", location.latitude.toString())
                    json.put("longitude", location.longitude.toString())
                    json.put("message", "成功")
                } else {
                    json.put("code", "1")
                    json.put("message", "失败")
                }
                // invoke delivers a single reply, which matches the once-location option set
                // below.
                callback.invoke(json.toJSONString())
            }
        })
        // 设置定位参数
        locationClient.setLocationOption(AMapLocationClientOption()
            .setOnceLocation(true)
            .setLocationCacheEnable(false))
        // 启动定位
        locationClient.startLocation()

        //全局记录定位起效, 后面可以使用
        WXApplication.getInstance().aMapLocationClient = locationClient
    }

    //连续定位
    @JSMethod
    fun continueLocation(callback: JSCallback){
        // The client started before is stopped, so stopLocation can always reach the running one.
        WXApplication.getInstance().aMapLocationClient?.stopLocation()
        // A fresh client is created each time, and the stored reference is then moved to it at the
        // end of this method.
        val locationClient = AMapLocationClient(WXApplication.getInstance())
        locationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                val json = JSONObject()
                if (location != null && location.errorCode == 0) {
                    json.put("code", "0")
                    json.put("latitude", location.latitude.toString())
                    json.put("longitude", location.longitude.toString())
                    json.put("message", "成功")
                } else {
                    json.put("code", "1")
                    json.put("message", "失败")
                }
                // invokeAndKeepAlive keeps the JS callback usable, so every fix in the stream
                // reaches the page instead of only the first.
                callback.invokeAndKeepAlive(json.toJSONString())
            }
        })
        // The interval is in milliseconds, so 1000 asks for about one fix per second until
        // stopLocation is called.
        locationClient.setLocationOption(AMapLocationClientOption().setInterval(1000))
        locationClient.startLocation()

        //全局记录定位起效, 后面可以使用
        WXApplication.getInstance().aMapLocationClient = locationClient
    }

    //停止定位
    @JSMethod
    fun stopLocation(callback: JSCallback) {
        // This does nothing if no location method has run yet, because the safe call skips a null
        // client.
        WXApplication.getInstance().aMapLocationClient?.stopLocation()
    }

    //地址编码(地址转坐标)
    @JSMethod
    fun geo(data: String, callback: JSCallback) {
        // The bean supplies the address text and the city that limits the geocode lookup.
        val geoBean = Gson().fromJson(data, GeoBean::class.java)

        // Each call gets its own GeocodeSearch, so this listener only receives the answer to the
        // query sent below.
        val geocoderSearch = GeocodeSearch(WXApplication.getInstance())
        geocoderSearch.setOnGeocodeSearchListener(object :
            GeocodeSearch.OnGeocodeSearchListener {
            // Left empty because this instance only sends forward geocode queries.
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {

            }

            override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
                val json = JSONObject()
                // An empty address list gives null here, so a successful request that found
                // nothing still takes the failure branch.
                val address = result?.geocodeAddressList?.firstOrNull()
                // Only the first matching address is returned, even when several match.
                if (rCode == AMapException.CODE_AMAP_SUCCESS && address != null) {
                    json.put("code", "0")
                    json.put("latitude", address.latLonPoint.latitude.toString())
                    json.put("longitude", address.latLonPoint.longitude.toString())
                    json.put("message", "成功")
                } else {
                    json.put("code", "1")
                    json.put("message", "失败")
                }
                callback.invoke(json.toJSONString())
            }
        })
        // The listener must be set before this query is sent, or the asynchronous answer would
        // have no receiver.
        val query = GeocodeQuery(geoBean.address, geoBean.city)
        geocoderSearch.getFromLocationNameAsyn(query)
    }

    @JSMethod
    fun registerWithKey(data: String) {

    }

    //逆地址编码(坐标转地址)
    @JSMethod
    fun reGeo(data: String, callback: JSCallback) {
        // The latitude and longitude arrive as strings in the bean and are turned into numbers
        // further down.
        val annotationLatLngBean = Gson().fromJson(data, AnnotationLatLng::class.java)

        val geocoderSearch = GeocodeSearch(WXApplication.getInstance())
        geocoderSearch.setOnGeocodeSearchListener(object :
            GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                // A non-success code skips all parsing and sends the plain failure object.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    val gson = Gson()

                   // A reply is built here only when both the result and its regeocodeAddress are
                   // non-null.
                   result?.let { regeocodeResult ->
                       regeocodeResult.regeocodeAddress?.let { regeocodeAddress ->
                           val jsonString = gson.toJson(ReGeoResultBean("0", ReGeoResultData(
                               AddressComponent(
                                   regeocodeAddress.adCode,
                                   regeocodeAddress.building,
                                   regeocodeAddress.city,
                                   regeocodeAddress.cityCode,
                                   regeocodeAddress.country,
                                   regeocodeAddress.district,
                                   regeocodeAddress.neighborhood,
                                   regeocodeAddress.province,
                                   com.cyvilor.weex.bean.StreetNumber(
                                       regeocodeAddress.streetNumber.distance.toString(),
                                       // A point with no street number nearby has no location.
                                       regeocodeAddress.streetNumber.latLonPoint?.let { point ->
                                           AnnotationLatLng(
                                               point.latitude.toString(),
                                               point.longitude.toString()
                                           )
                                       } ?: AnnotationLatLng(),
                                       regeocodeAddress.streetNumber.number,
                                       regeocodeAddress.streetNumber.street
                                   ),
                                   regeocodeAddress.towncode,
                                   regeocodeAddress.township
                               ),
                               regeocodeAddress.formatAddress
                           ),
                               "成功"
                           ))

                           // The success reply is a nested object: code "0", then data holding the
                           // address parts and the formatted address, then the message.
                           callback.invoke(jsonString)
                       }
                   }
                } else {
                    val json = JSONObject()
                    json.put("code", "1")
                    json.put("message", "失败")

                    callback.invoke(json.toJSONString())
                }

            }

            // Left empty because this instance only sends reverse geocode queries.
            override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {

            }

        })

        val latLonPoint = LatLonPoint(annotationLatLngBean.latitude.toDouble(), annotationLatLngBean.longitude.toDouble())
        // The radius is 200 meters around the point, and "autonavi" marks the input as being in
        // AMap's own coordinate system.
        val query = RegeocodeQuery(latLonPoint, 200f, "autonavi")
        geocoderSearch.getFromLocationAsyn(query)
    }

    //搜索 POI
    @JSMethod
    fun POISearch(data: String, callback: JSCallback){
        // The same POISearchBean shape is also read by POIInputHintSearch.
        val poiSearchBean = Gson().fromJson(data, POISearchBean::class.java)

        // The search runs by keywords and types, inside the given city.
        val query = PoiSearch.Query(poiSearchBean.keywords, poiSearchBean.types, poiSearchBean.city)
        // Only the exact string "1" turns the city limit on; "0", "true" or any other value leaves
        // it off.
        query.cityLimit = poiSearchBean.cityLimit.equals("1")
        // sortrule "0" sorts results by distance from the location below; any other value, such as
        // "1", turns distance sorting off.
        query.isDistanceSort = poiSearchBean.sortrule.equals("0")
        // The point is the origin for distance sorting and for each item's distance field.
        query.location = LatLonPoint(poiSearchBean.latitude.toDouble(), poiSearchBean.longitude.toDouble())

        // The query and the listener are both attached before searchPOIAsyn starts the request at
        // the end.
        val poiSearch = PoiSearch(WXApplication.getInstance(), query)
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener{
            // Not used, since searchPOIAsyn answers through onPoiSearched.
            override fun onPoiItemSearched(item: PoiItem?, rCode: Int) { }

            // rCode is compared with the SDK's success constant; any other code sends the failure
            // object.
            override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    result?.let { poiResult ->
                        poiResult.pois?.let { poiItemArray ->

                            val list = poiItemArray.map { item ->
                                POISearchResultData(
                                    item.adCode,
                                    item.snippet,
                                    item.cityName,
                                    item.cityCode,
                                    item.distance.toString(),
                                    item.adName,
                                    item.email,
                                    item.title,
                                    item.parkingType,
                                    item.provinceCode,
                                    item.postcode,
                                    item.provinceName,
                                    item.shopID,
                                    item.tel,
                                    item.typeDes,
                                    item.typeCode,
                                    item.poiId,
                                    item.website,
                                    AnnotationLatLng(
                                        item.latLonPoint.latitude.toString(),
                                        item.latLonPoint.longitude.toString()
                                    )
                                )
                            }

                            // An empty pois list still yields code "0" with an empty list.
                            val jsonString = Gson().toJson(POISearchResultBean("0", list, "成功" ))
                            callback.invoke(jsonString)
                        }
                    }
                } else {
                    val json = JSONObject()
                    json.put("code", "1")
                    json.put("message", "失败")

                    callback.invoke(json.toJSONString())
                }
            }
        })
        poiSearch.searchPOIAsyn()
    }

    //搜索提示
    @JSMethod
    fun POIInputHintSearch(data: String, callback: JSCallback){
        // Only keywords, city, cityLimit and the coordinates of the bean are read here; types and
        // sortrule are ignored.
        val poiSearchBean = Gson().fromJson(data, POISearchBean::class.java)

        // Input tips take only keywords and a city, so the type filter of POISearch has no
        // counterpart here.
        val query = InputtipsQuery(poiSearchBean.keywords, poiSearchBean.city)
        // As in POISearch, only the exact string "1" limits tips to the city.
        query.cityLimit = poiSearchBean.cityLimit.equals("1")
        // The location biases tips toward that point; non-numeric coordinates throw here before
        // the request is sent.
        query.location = LatLonPoint(poiSearchBean.latitude.toDouble(), poiSearchBean.longitude.toDouble())

        val inputTips = Inputtips(WXApplication.getInstance(), query)
        inputTips.setInputtipsListener(object : Inputtips.InputtipsListener {
            // This listener only collects tip IDs; full POI details come from separate lookups.
            override fun onGetInputtips(tips: MutableList<Tip>?, rCode: Int) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    // thread {} starts the thread itself
                    thread {
                        // searchPOIId is a blocking network call made once per tip, which is why
                        // this work runs on its own thread; five tips mean five lookups in
                        // sequence.
                        try {
                            //根据查询到的提示获得更详细的poi信息
                            val list = tips!!
                                .map { t ->
                                    val poiItem = PoiSearch(WXApplication.getInstance(), null).searchPOIId(
                                        t.poiID
                                    )
                                    // Each tip becomes a full POI record, so the list keeps the
                                    // tips' order.
                                    POISearchResultData(
                                        poiItem.adCode,
                                        poiItem.snippet,
                                        poiItem.cityName,
                                        poiItem.cityCode,
                                        poiItem.distance.toString(),
                                        poiItem.adName,
                                        poiItem.email,
                                        poiItem.title,
                                        poiItem.parkingType,
                                        poiItem.provinceCode,
                                        poiItem.postcode,
                                        poiItem.provinceName,
                                        poiItem.shopID,
                                        poiItem.tel,
                                        poiItem.typeDes,
                                        poiItem.typeCode,
                                        poiItem.poiId,
                                        poiItem.website,
                                        AnnotationLatLng(
                                            poiItem.latLonPoint.latitude.toString(),
                                            poiItem.latLonPoint.longitude.toString()
                                        )
                                    )
                                }

                            // This success reply is a bare JSON array, without the code and
                            // message wrapper that POISearch and POIAroundSearch use.
                            val json = Gson().toJson(list)
                            // The callback is invoked from the background thread, not from the
                            // thread that delivered the tips.
                            callback.invoke(json)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // A tip without a POI or a failed lookup answers the failure reply.
                            val json = JSONObject()
                            json.put("code", "1")
                            json.put("message", "失败")

                            callback.invoke(json.toJSONString())
                        }
                    }



                } else {
                    // This failure reply comes from the tips request itself, before any POI lookup
                    // is made.
                    val json = JSONObject()
                    json.put("code", "1")
                    json.put("message", "失败")

                    callback.invoke(json.toJSONString())
                }
            }
        })
        // The listener is registered before the request, so the answer cannot arrive unhandled.
        inputTips.requestInputtipsAsyn()
    }

    //查询定点周边
    @JSMethod
    fun POIAroundSearch(data: String, callback: JSCallback){
        // The bean supplies keywords, sortrule and the center point of the search.
        val poiAroundSearchBean = Gson().fromJson(data, POIAroundSearchBean::class.java)

        // Empty types and an empty city leave the search limited only by the keywords and the
        // circle set below.
        val query = PoiSearch.Query(poiAroundSearchBean.keywords, "", "")
        // As in POISearch, sortrule "0" orders results by distance from the center, and other
        // values turn distance sorting off.
        query.isDistanceSort = poiAroundSearchBean.sortrule.equals("0")

        // The bound is attached after the listener but before searchPOIAsyn, since the search
        // reads it when it starts.
        val poiSearch = PoiSearch(WXApplication.getInstance(), query)
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener{
            override fun onPoiItemSearched(item: PoiItem?, rCode: Int) { }

            override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    result?.let { poiResult ->
                        poiResult.pois?.let { poiItemArray ->

                            val list = poiItemArray.map { item ->
                                POISearchResultData(
                                    item.adCode,
                                    item.snippet,
                                    item.cityName,
                                    item.cityCode,
                                    item.distance.toString(),
                                    item.adName,
                                    item.email,
                                    item.title,
                                    item.parkingType,
                                    item.provinceCode,
                                    item.postcode,
                                    item.provinceName,
                                    item.shopID,
                                    item.tel,
                                    item.typeDes,
                                    item.typeCode,
                                    item.poiId,
                                    item.website,
                                    AnnotationLatLng(
                                        item.latLonPoint.latitude.toString(),
                                        item.latLonPoint.longitude.toString()
                                    )
                                )
                            }

                            val jsonString = Gson().toJson(POISearchResultBean("0", list, "成功" ))
                            callback.invoke(jsonString)
                        }
                    }
                } else {
                    val json = JSONObject()
                    json.put("code", "1")
                    json.put("message", "失败")

                    callback.invoke(json.toJSONString())
                }
            }
        })
        // Coordinates that are not numbers throw here, before the bound is set or the search
        // starts.
        val latLonPoint = LatLonPoint(poiAroundSearchBean.latitude.toDouble(), poiAroundSearchBean.longitude.toDouble())
        // The search covers a circle with a radius of 1000 meters around the given point.
        poiSearch.bound = PoiSearch.SearchBound(latLonPoint, 1000)
        poiSearch.searchPOIAsyn()
    }

}
