/*
 * Inherits all broadcast and deletion handling from AnalogClock4x3WidgetProvider and adds nothing
 * of its own.
 */
package dg.widgets.beautifulclock;

public class AnalogClock3x3WidgetProvider extends AnalogClock4x3WidgetProvider
{
}
