/*
 * One app entry in the history filter list. Null strings become empty, equality and hashing use
 * only the id, and sorting uses the lower-cased name. As a result, two entries with the same name
 * but different ids sort as equal yet are not equal. isFirstOfHerName marks the first entry of a
 * folder group.
 */
package com.evribex.view.fragment;

class FormSpecListItem implements Comparable<FormSpecListItem>
{
	public final String name;
	public final String id;
	public final String folderName;
	public boolean isFirstOfHerName;

	public FormSpecListItem(String name, String id, String folderName, boolean isFirstOfHerName)
	{
		this.name = name == null ? "" : name;
		this.id = id == null ? "" : id;
		this.folderName = folderName == null ? "" : folderName;
		this.isFirstOfHerName = isFirstOfHerName;
	}

	@Override
	public boolean equals(Object objIn)
	{
		if (!(objIn instanceof FormSpecListItem)) return false;
		FormSpecListItem item = (FormSpecListItem) objIn;
		return this.id.equals(item.id);
	}

	@Override
	public int hashCode()
	{
		return this.id.hashCode();
	}

	@Override
	public int compareTo(FormSpecListItem form)
	{
		return this.name.toLowerCase().compareTo(form.name.toLowerCase());
	}
}
