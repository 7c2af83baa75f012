package com.quaranix.android.car.maintain.pickaddress.wheel.widge.views;

/**
 * Text adapter for the wheel. It gives the item count, the string at an index and the longest item
 * length.
 */
public interface WheelAdapter {
	
	/**
	 * Возвращает количество элементов контейнера
	 * 
	 * @return количество элементов
	 */
	public int getItemsCount();
	
	/**
	 * Возвращает контейнер по указанной позиции
	 * 
	 * @param index позиция контейнера
	 * @return контейнер
	 */
	public String getItem(int index);
	
	/**
	 * Возвращает максимальную длинную контейнера
	 * 
	 * @return максимальная длинная
	 */
	public int getMaximumLength();
}
