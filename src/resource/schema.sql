-- The POS tables and columns that the print server reads. Loads into MariaDB:
--   mariadb -h 127.0.0.1 -u root < src/resource/schema.sql
CREATE DATABASE IF NOT EXISTS renviro CHARACTER SET utf8mb4;
USE renviro;

CREATE TABLE IF NOT EXISTS svr_settings (
    name VARCHAR(100) PRIMARY KEY,
    sts VARCHAR(20) NOT NULL DEFAULT '',
    data TEXT
);

CREATE TABLE IF NOT EXISTS svr_kitchenparent (
    kitchenid INT PRIMARY KEY,
    kitchenname VARCHAR(100) NOT NULL,
    printer VARCHAR(100) NOT NULL DEFAULT '',
    k_mode VARCHAR(10) NOT NULL DEFAULT '',
    portno INT NOT NULL DEFAULT 9100,
    printersize INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS svr_itemparent (
    basebarcode VARCHAR(50) PRIMARY KEY,
    itemname VARCHAR(200) NOT NULL,
    arabicname VARCHAR(200),
    kitchenid INT NOT NULL,
    gst_type VARCHAR(5) NOT NULL DEFAULT '',
    gstper DOUBLE NOT NULL DEFAULT 0,
    fldcess_taxtype VARCHAR(5) NOT NULL DEFAULT '',
    fldcess_per DOUBLE NOT NULL DEFAULT 0,
    cess_taxtype VARCHAR(5) NOT NULL DEFAULT '',
    cess_taxper DOUBLE NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS svr_sectionparent (
    sectionid INT PRIMARY KEY,
    sectionname VARCHAR(100) NOT NULL,
    image VARCHAR(200) NOT NULL DEFAULT '',
    gst DOUBLE NOT NULL DEFAULT 0,
    conskot_flag VARCHAR(5) NOT NULL DEFAULT '',
    conskot1 VARCHAR(200),
    conskot2 VARCHAR(200),
    conskot3 VARCHAR(200)
);

-- Printer records are STATUS#TYPE#IP#PORT#COPIES#PAPER, e.g. ON#NW#127.0.0.1#9100#1#80.
CREATE TABLE IF NOT EXISTS svr_section_wise_kot (
    id INT AUTO_INCREMENT PRIMARY KEY,
    kitchen_id INT NOT NULL,
    section_id INT NOT NULL,
    printer_name1 VARCHAR(200),
    printer_name2 VARCHAR(200),
    printer_name3 VARCHAR(200),
    printer_name4 VARCHAR(200)
);

CREATE TABLE IF NOT EXISTS svr_section_wise_consolidatedkot (
    section_id INT PRIMARY KEY,
    printer_name1 VARCHAR(200),
    printer_name2 VARCHAR(200),
    printer_name3 VARCHAR(200)
);

CREATE TABLE IF NOT EXISTS svr_section_wise_voidconsolidated (
    section_id INT PRIMARY KEY,
    printer_name1 VARCHAR(200),
    printer_name2 VARCHAR(200),
    printer_name3 VARCHAR(200)
);

CREATE TABLE IF NOT EXISTS pos_consolidated_counter_wise (
    counter_id INT PRIMARY KEY,
    printer1 VARCHAR(200),
    printer2 VARCHAR(200),
    printer3 VARCHAR(200)
);

CREATE TABLE IF NOT EXISTS pos_void_counter_wise (
    counter_id INT PRIMARY KEY,
    printer1 VARCHAR(200),
    printer2 VARCHAR(200),
    printer3 VARCHAR(200)
);

CREATE TABLE IF NOT EXISTS svr_employeeparent (
    employeeid INT PRIMARY KEY,
    employeename VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS svr_tableparent (
    tableid INT PRIMARY KEY,
    tableno VARCHAR(50) NOT NULL
);

CREATE TABLE IF NOT EXISTS svr_coustomerparent (
    acid INT PRIMARY KEY,
    customername VARCHAR(100) NOT NULL,
    phone VARCHAR(50) NOT NULL DEFAULT '',
    address VARCHAR(300),
    gstno VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS svr_takeawaycharges (
    id INT PRIMARY KEY,
    takeaway_name VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS svr_message (
    messageid INT PRIMARY KEY,
    message VARCHAR(200) NOT NULL
);

CREATE TABLE IF NOT EXISTS svr_shopdetailsparent (
    shopid INT PRIMARY KEY,
    shopname VARCHAR(200) NOT NULL DEFAULT '',
    shopmobile VARCHAR(50) NOT NULL DEFAULT '',
    shopaddress VARCHAR(300) NOT NULL DEFAULT '',
    shopemail VARCHAR(100) NOT NULL DEFAULT '',
    tinno VARCHAR(50) NOT NULL DEFAULT '',
    icon_path VARCHAR(200) NOT NULL DEFAULT '',
    fssi VARCHAR(50),
    sts VARCHAR(5) NOT NULL DEFAULT 'A'
);

-- Open orders.
CREATE TABLE IF NOT EXISTS ord_invoiceheader (
    transactionid INT PRIMARY KEY,
    tableno INT NOT NULL DEFAULT 0,
    sectionid INT NOT NULL DEFAULT 0,
    staffid INT NOT NULL DEFAULT 0,
    cus_id INT NOT NULL DEFAULT 0,
    order_time DATETIME,
    running_order DATETIME,
    w_time DATETIME,
    duebill_time DATETIME,
    dispatchtime DATETIME,
    delivery_date DATETIME,
    parceltype VARCHAR(5) NOT NULL DEFAULT 'I',
    takeawaytype INT NOT NULL DEFAULT 0,
    deliveryboy INT NOT NULL DEFAULT 0,
    tabletokenno VARCHAR(50) NOT NULL DEFAULT '',
    notificationsts VARCHAR(5) NOT NULL DEFAULT '',
    comments VARCHAR(300) NOT NULL DEFAULT '',
    catering_order INT NOT NULL DEFAULT 0,
    billdisctype VARCHAR(5) NOT NULL DEFAULT '',
    duebill_discount DOUBLE NOT NULL DEFAULT 0,
    deliverychrg DOUBLE NOT NULL DEFAULT 0,
    advance_amt DECIMAL(12,2) NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ord_invoicechild (
    invoicedetailsid INT AUTO_INCREMENT PRIMARY KEY,
    transactionid INT NOT NULL,
    barcode VARCHAR(50) NOT NULL,
    kitid INT NOT NULL,
    quantity DOUBLE NOT NULL DEFAULT 0,
    unitprice DOUBLE NOT NULL DEFAULT 0,
    discount_amt DOUBLE NOT NULL DEFAULT 0,
    Rordsts INT NOT NULL DEFAULT 0,
    RordQty DOUBLE NOT NULL DEFAULT 0,
    parcelsts INT NOT NULL DEFAULT 0,
    k_qty INT NOT NULL DEFAULT 0,
    messageid INT NOT NULL DEFAULT 0,
    custommessage VARCHAR(200)
);

CREATE TABLE IF NOT EXISTS temp_pos_parent (
    transactionid INT PRIMARY KEY,
    roundoffvalue DOUBLE NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ord_voiddetails (
    id INT AUTO_INCREMENT PRIMARY KEY,
    invoiceid INT NOT NULL,
    entrydate DATETIME NOT NULL,
    employeeid INT NOT NULL DEFAULT 0,
    tablenumber INT NOT NULL DEFAULT 0,
    sectionid INT NOT NULL DEFAULT 0,
    itemid VARCHAR(50) NOT NULL,
    newqty DOUBLE NOT NULL DEFAULT 0
);

-- Settled invoices.
CREATE TABLE IF NOT EXISTS svr_invoiceparent (
    invoiceid INT PRIMARY KEY,
    billno INT NOT NULL,
    billchar VARCHAR(10),
    billingtime DATETIME NOT NULL,
    empid INT NOT NULL DEFAULT 0,
    ordtakerid INT NOT NULL DEFAULT 0,
    cus_acid INT NOT NULL DEFAULT 0,
    tableno INT NOT NULL DEFAULT 0,
    tabletokenno VARCHAR(50) NOT NULL DEFAULT '',
    secid INT NOT NULL DEFAULT 0,
    kotno INT NOT NULL DEFAULT 0,
    settlingprice DOUBLE NOT NULL DEFAULT 0,
    deliverychrg DOUBLE NOT NULL DEFAULT 0,
    roundoffvalue DOUBLE NOT NULL DEFAULT 0,
    parceltype VARCHAR(5) NOT NULL DEFAULT 'I',
    takeawaytype INT NOT NULL DEFAULT 0,
    deliveryboy INT NOT NULL DEFAULT 0,
    advance_amt DECIMAL(12,2) NOT NULL DEFAULT 0,
    delivery_date DATETIME,
    remarks VARCHAR(300) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS svr_invoicechild (
    invoiceid INT NOT NULL,
    itemcode VARCHAR(50) NOT NULL,
    itemquantity DOUBLE NOT NULL DEFAULT 0,
    itemprice DOUBLE NOT NULL DEFAULT 0,
    itemdiscount DOUBLE NOT NULL DEFAULT 0,
    gsttype VARCHAR(5) NOT NULL DEFAULT '',
    fldcesstype VARCHAR(5) NOT NULL DEFAULT '',
    fldcessper DOUBLE NOT NULL DEFAULT 0,
    cess_type VARCHAR(5) NOT NULL DEFAULT '',
    cess_per DOUBLE NOT NULL DEFAULT 0
);

-- taxvalue matches svr_sectionparent.gst; tbname names the bill-number table of that rate.
CREATE TABLE IF NOT EXISTS act_taxparent (
    id INT PRIMARY KEY,
    taxname VARCHAR(100) NOT NULL DEFAULT '',
    taxvalue DOUBLE NOT NULL DEFAULT 0,
    billchar VARCHAR(10),
    tbname VARCHAR(64) NOT NULL,
    sts VARCHAR(5) NOT NULL DEFAULT 'A'
);

CREATE TABLE IF NOT EXISTS act_billno (
    id INT AUTO_INCREMENT PRIMARY KEY,
    kotno INT NOT NULL
);

CREATE TABLE IF NOT EXISTS svr_valetcardinvoice_details (
    id INT AUTO_INCREMENT PRIMARY KEY,
    acid INT NOT NULL,
    inv_rowid INT NOT NULL DEFAULT 0,
    valet_point DOUBLE NOT NULL DEFAULT 0
);
