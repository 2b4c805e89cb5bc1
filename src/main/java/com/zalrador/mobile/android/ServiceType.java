/*
 * A plain enum of eighteen named constants with no fields or methods of its own.
 */
package com.zalrador.mobile.android;

public enum ServiceType {
	Sales,
	SalesCompany,
	SalesStore,
	SalesDepartment,
	SalesClass,
	Top25,
	Inventory,
	InventoryAllStores,
	InventoryAllStoresSales,
	Approval,
	Price,
	Customer,
	Alerts,
	AlertDetail,
	Reports,
	Unlock,
	CustomerJob,
	CustomerContact
}
