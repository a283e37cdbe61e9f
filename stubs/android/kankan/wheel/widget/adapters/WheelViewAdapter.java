// Stand-in for android-wheel's WheelViewAdapter (not served): the items a WheelView draws as text.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
