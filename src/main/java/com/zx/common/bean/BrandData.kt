/*
 * Turns brand configuration into UI data: a Compose light color scheme, single string values
 * looked up by module and unit key, and filtered, sorted tab, home and center lists. Resources are
 * matched by moduleKey, then their units by unitKey. getIcon uses getModuleUnit for this, and
 * getThemeColor repeats the same search itself. Each list getter keeps entries with configStatus
 * 1, plus a platform, content type or name condition, and sorts them ascending by serialNumber.
 * Every getter returns null when its source list is null.
 */
package com.zx.common.bean

import android.util.Log
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import com.zx.common.utils.hexToRgb

class BrandData {
    var brand: Brand? = null
    /**
     * The type allows null even though it starts as an empty list; when null, getTab returns null
     * instead of an empty list.
     */
    var tabBarList: List<TabItem>? = mutableListOf()
    var homePageList: List<HomeItem>? = mutableListOf()
    var resourceAndUnitList: List<ResourceAndUnit>? = mutableListOf()
    var centerList: List<CenterItem>? = mutableListOf()


    /**
     * Every color slot starts from the given default scheme and is overwritten by any unit whose
     * unitKey exactly matches the slot name. Unrecognised keys are ignored. If a key appears
     * twice, the later unit wins, because each match reassigns the slot.
     */
    fun getThemeColor(default: ColorScheme): ColorScheme {
        // Only the first resource whose moduleKey is "common_color" is read; with none, every
        // color falls back to the given default scheme.
        var unit = resourceAndUnitList?.find { it.resource?.moduleKey == "common_color" }
        var primary = default.primary
        var onPrimary = default.onPrimary
        var secondary = default.secondary
        var onSecondary = default.onSecondary
        var tertiary = default.tertiary
        var onTertiary = default.onTertiary
        var surfaceTint = default.surfaceTint
        var background = default.background
        var surface = default.surface
        // No unit key overrides it, so onSurface is always the default's.
        var onSurface = default.onSurface
        var error = default.error
        var onError = default.onError
        var outlineVariant = default.outlineVariant
        var surfaceBright = default.surfaceBright
        var surfaceContainer = default.surfaceContainer
        // An exception inside the loop is only logged. Slots assigned before it keep their parsed
        // colors, the rest keep their defaults, and a scheme is still returned.
        try {
            unit?.unitList?.forEach { unitItem ->
                if (unitItem.unitKey == "primary") {
                    // A null unitValue is still passed to hexToRgb as an empty string. Whatever
                    // that call throws for it ends up in the catch below.
                    val primaryStr = unitItem.unitValue ?: ""
                    primary = hexToRgb(primaryStr)
                }
                if (unitItem.unitKey == "onPrimary") {
                    val onPrimaryStr = unitItem.unitValue ?: ""
                    onPrimary = hexToRgb(onPrimaryStr)
                }
                if (unitItem.unitKey == "secondary") {
                    val secondaryStr = unitItem.unitValue ?: ""
                    secondary = hexToRgb(secondaryStr)
                }
                if (unitItem.unitKey == "onSecondary") {
                    val onSecondaryStr = unitItem.unitValue ?: ""
                    onSecondary = hexToRgb(onSecondaryStr)
                }
                if (unitItem.unitKey == "tertiary") {
                    val tertiaryStr = unitItem.unitValue ?: ""
                    tertiary = hexToRgb(tertiaryStr)
                }
                if (unitItem.unitKey == "onTertiary") {
                    val onTertiaryStr = unitItem.unitValue ?: ""
                    onTertiary = hexToRgb(onTertiaryStr)
                }
                if (unitItem.unitKey == "surfaceTint") {
                    val surfaceTintStr = unitItem.unitValue ?: ""
                    surfaceTint = hexToRgb(surfaceTintStr)
                }
                if (unitItem.unitKey == "background") {
                    val backgroundStr = unitItem.unitValue ?: ""
                    background = hexToRgb(backgroundStr)
                }
                if (unitItem.unitKey == "surface") {
                    val surfaceStr = unitItem.unitValue ?: ""
                    surface = hexToRgb(surfaceStr)
                }
                if (unitItem.unitKey == "error") {
                    val errorStr = unitItem.unitValue ?: ""
                    error = hexToRgb(errorStr)
                }
                if (unitItem.unitKey == "onError") {
                    val onErrorStr = unitItem.unitValue ?: ""
                    onError = hexToRgb(onErrorStr)
                }
                if (unitItem.unitKey == "outlineVariant") {
                    val outlineVariantStr = unitItem.unitValue ?: ""
                    outlineVariant = hexToRgb(outlineVariantStr)
                }
                if (unitItem.unitKey == "surfaceBright") {
                    val surfaceBrightStr = unitItem.unitValue ?: ""
                    surfaceBright = hexToRgb(surfaceBrightStr)
                }
                if (unitItem.unitKey == "surfaceContainer") {
                    val surfaceContainerStr = unitItem.unitValue ?: ""
                    surfaceContainer = hexToRgb(surfaceContainerStr)
                }
            }
        } catch (e: Exception) {
            Log.d("----------", e.toString())
        }
        // Slots not passed here, such as onBackground or outline, get lightColorScheme's own
        // defaults, not the values from the default scheme.
        return lightColorScheme(
            primary = primary,
            onPrimary = onPrimary,
            secondary = secondary,
            onSecondary = onSecondary,
            tertiary = tertiary,
            onTertiary = onTertiary,
            background = background,
            surface = surface,
            onSurface = onSurface,
            surfaceTint = surfaceTint,
            error = error,
            onError = onError,
            outlineVariant = outlineVariant,
            surfaceBright = surfaceBright,
            surfaceContainer = surfaceContainer
        )
    }

    /**
     * Returns null when there is no "app_icon" resource or it has no unit with this key.
     */
    fun getIcon(unitKey: String) :String?{
       return getModuleUnit("app_icon",unitKey)
    }

    /**
     * Only the first resource with this moduleKey is searched. If it lacks the unit, the result is
     * null even when a later resource with the same moduleKey has it.
     */
    fun getModuleUnit(moduleKey: String, unitKey: String): String? {
        val unit = resourceAndUnitList?.find { it.resource?.moduleKey == moduleKey }
        return  unit?.unitList?.find { unitItem -> unitItem.unitKey == unitKey }?.unitValue

    }

    /**
     * Keeps only entries with configPlatform "APP" and configStatus 1. For example, serial numbers
     * 3, 1, 2 come back as 1, 2, 3. sortWith is stable, so entries with equal serial numbers keep
     * their list order.
     */
    fun getTab(): List<TabItem>? {
        val list =
            tabBarList?.filter { it.configPlatform == "APP" && it.configStatus == 1 }?.toMutableList()
        val sort = { b: TabItem, c: TabItem -> (b.serialNumber).compareTo((c.serialNumber)) }
        if (list != null && list.size > 1) {
            list.sortWith(sort)
        }
        return list
    }

    /**
     * Same ordering as getTab, with no platform condition; only configStatus 1 is required.
     */
    fun getHomeDes(): List<HomeItem>? {
        val list =
            homePageList?.filter { it.configStatus == 1 }?.toMutableList()
        val sort = { b: HomeItem, c: HomeItem -> (b.serialNumber).compareTo((c.serialNumber)) }
        if (list != null && list.size > 1) {
            list.sortWith(sort )
        }
        return list
    }

    /**
     * contentType must equal type exactly, and the surviving entries are sorted by serialNumber.
     */
    fun getMyItem(type:String): List<CenterItem>? {
        val list =
            centerList?.filter { it.configStatus == 1 && it.contentType == type }
                ?.toMutableList()
        val sort = { b: CenterItem, c: CenterItem -> (b.serialNumber).compareTo((c.serialNumber)) }
        if (list != null && list.size > 1) {
            list.sortWith(sort)
        }
        return list
    }

    /**
     * Each flag left false, which is the default, drops entries whose centerName equals one fixed
     * name. With all defaults, entries with any of the four names are removed. Each step builds a
     * new list, and a null list stays null through every step.
     */
    fun getMyItemFilter(type:String,
        showInvoice:Boolean=false,
        showExpander:Boolean=false,
        showFlag:Boolean=false,
        showMode:Boolean=false): List<CenterItem>? {
        var list =
            centerList?.filter { it.configStatus == 1 && it.contentType == type }
                ?.toMutableList()
        if (!showInvoice){
            list= list?.filter { it.centerName != "发票管理" }?.toMutableList()
        }
        if (!showExpander){
            list= list?.filter { it.centerName != "拓展人信息" }?.toMutableList()
        }
        if (!showFlag){
            list= list?.filter { it.centerName != "我的授权书" }?.toMutableList()
        }
        if (!showMode){
            list= list?.filter { it.centerName != "模板配置" }?.toMutableList()
        }

        // Sorting happens after the name filters, so only the remaining entries are ordered.
        val sort = { b: CenterItem, c: CenterItem -> (b.serialNumber).compareTo((c.serialNumber)) }
        if (list != null && list.size > 1) {
            list.sortWith(sort)
        }
        return list
    }
}
