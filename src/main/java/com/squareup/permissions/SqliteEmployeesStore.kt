package com.squareup.permissions

import shadow.com.squareup.sqlbrite3.SqlBrite

/**
 * @return the employees as a [Set], throwing an exception if any duplicates
 * are found.
 */
internal fun SqlBrite.Query.toEmployees(): Set<Employee> {
  // requireNotNull throws if run() yields no cursor, and use closes the cursor even when mapping
  // or the duplicate check throws.
  return requireNotNull(run()).use {
    val employees = LinkedHashSet<Employee>()
    while (it.moveToNext()) {
      val employee = Employee.MAPPER.map(it)
      // add returns false for an equal employee already seen, so any duplicate row aborts the
      // read.
      if (!employees.add(employee)) {
        throw IllegalStateException("duplicate employee")
      }
    }
    employees.toSet()
  }
}
