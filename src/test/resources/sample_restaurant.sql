-- A sample restaurant for src/resource/schema.sql: two kitchens, two sections, an open order
-- (transaction 1001), a settled invoice (501) and a void row (1). Every printer record points at
-- the printer stand-in on 127.0.0.1:9100.

INSERT INTO svr_settings (name, sts, data) VALUES
    ('kot_totalprice', 'D', ''),
    ('kot_thermalprint_beepsound', '', 'off'),
    ('pos_kot_customer_info', '', 'on'),
    ('kot_item_separation_with_line', 'D', ''),
    ('kot_item_separation_with_space', 'D', ''),
    ('dup_kot_printing_data', '', 'Running'),
    ('dup_consol_printing_data', '', 'Running'),
    ('consolkot_print_logo', '', 'off'),
    ('pos_kotlogo', 'A', ''),
    ('kot_otheritems', 'D', ''),
    ('kot_instruction_text', '', 'Serve hot'),
    ('conkot_instruction_text', '', ''),
    ('pos_printformat', '', '1'),
    ('pos_number_fraction', '', '2'),
    ('pos_printheader', '', 'logo#name#address#contact#gst'),
    ('pos_printfooter', '', 'Thank you, visit again'),
    ('bottom_title_based_on_section', '', '1'),
    ('qr_based_on_section', '', ' '),
    ('pos_duebill_UPI_QRcode', '', 'off'),
    ('pos_duebill_description_next_line', 'A', ''),
    ('pos_print_type2_gst_percentage', 'A', ''),
    ('pos_arabic_print_tax_heading', 'A', ''),
    ('billnet_total_roundoff', '', 'off'),
    ('duebill_thermalprint_beepsound', '', 'off'),
    ('duebill_instruction_text', '', '');

INSERT INTO svr_kitchenparent (kitchenid, kitchenname, printer, k_mode, portno, printersize) VALUES
    (1, 'Main Kitchen', '127.0.0.1', 'N', 9100, 0),
    (2, 'Bar', '127.0.0.1', 'N', 9100, 0);

INSERT INTO svr_itemparent (basebarcode, itemname, arabicname, kitchenid, gst_type, gstper) VALUES
    ('B001', 'Paneer Tikka', NULL, 1, 'E', 5),
    ('B002', 'Butter Naan', NULL, 1, 'E', 5),
    ('B003', 'Mint Lemonade', NULL, 2, 'E', 18),
    ('B004', 'Hummus', 'حمص', 1, 'E', 5);

INSERT INTO svr_sectionparent (sectionid, sectionname, image, gst, conskot_flag, conskot1, conskot2, conskot3) VALUES
    (1, 'Dine Hall', 'dinehall.png', 5, 'A', 'ON#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80'),
    (2, 'Terrace', 'terrace.png', 5, '', NULL, NULL, NULL);

INSERT INTO svr_section_wise_kot (id, kitchen_id, section_id, printer_name1, printer_name2, printer_name3, printer_name4) VALUES
    (1, 1, 1, 'ON#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80'),
    (2, 2, 1, 'ON#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80');

INSERT INTO svr_section_wise_consolidatedkot (section_id, printer_name1, printer_name2, printer_name3) VALUES
    (1, 'ON#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80');

INSERT INTO svr_section_wise_voidconsolidated (section_id, printer_name1, printer_name2, printer_name3) VALUES
    (1, 'ON#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80');

INSERT INTO pos_consolidated_counter_wise (counter_id, printer1, printer2, printer3) VALUES
    (1, 'ON#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80');

INSERT INTO pos_void_counter_wise (counter_id, printer1, printer2, printer3) VALUES
    (1, 'ON#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80', 'OFF#NW#127.0.0.1#9100#1#80');

INSERT INTO svr_employeeparent (employeeid, employeename) VALUES (1, 'Ravi'), (2, 'Anil');

INSERT INTO svr_tableparent (tableid, tableno) VALUES (1, 'T1'), (2, 'T2');

INSERT INTO svr_coustomerparent (acid, customername, phone, address, gstno) VALUES
    (1, 'Meera', '9876543210', 'MG Road', '');

INSERT INTO svr_takeawaycharges (id, takeaway_name) VALUES (1, 'Counter');

INSERT INTO svr_message (messageid, message) VALUES (1, 'Less Spicy');

INSERT INTO svr_shopdetailsparent (shopid, shopname, shopmobile, shopaddress, shopemail, tinno, icon_path, fssi, sts) VALUES
    (1, 'Green Leaf Restaurant', '0484 222 333', 'Marine Drive, Kochi', 'hello@greenleaf.test', 'GSTIN 32ABCDE1234F1Z5', 'shop.png', '', 'A');

INSERT INTO ord_invoiceheader (transactionid, tableno, sectionid, staffid, cus_id, order_time, running_order, w_time, duebill_time, parceltype) VALUES
    (1001, 1, 1, 1, 1, '2026-12-17 13:30:00', '2026-12-17 13:30:00', '2026-12-17 13:30:00', '2026-12-17 14:05:00', 'I');

INSERT INTO ord_invoicechild (invoicedetailsid, transactionid, barcode, kitid, quantity, unitprice, RordQty, messageid) VALUES
    (1, 1001, 'B001', 1, 2, 180, 2, 1),
    (2, 1001, 'B004', 1, 1, 120, 1, 0),
    (3, 1001, 'B003', 2, 2, 90, 2, 0);

INSERT INTO temp_pos_parent (transactionid, roundoffvalue) VALUES (1001, 0);

INSERT INTO act_taxparent (id, taxname, taxvalue, billchar, tbname, sts) VALUES (1, 'GST 5%', 5, 'A', 'act_billno', 'A');

INSERT INTO act_billno (id, kotno) VALUES (57, 1001);

INSERT INTO svr_valetcardinvoice_details (id, acid, inv_rowid, valet_point) VALUES (1, 1, 0, 25);

INSERT INTO ord_voiddetails (id, invoiceid, entrydate, employeeid, tablenumber, sectionid, itemid, newqty) VALUES
    (1, 1001, '2026-12-17 14:10:00', 1, 1, 1, 'B003', 1);

INSERT INTO svr_invoiceparent (invoiceid, billno, billchar, billingtime, empid, ordtakerid, tableno, secid, kotno) VALUES
    (501, 42, 'A', '2026-12-16 20:15:00', 1, 1, 2, 1, 1000);

INSERT INTO svr_invoicechild (invoiceid, itemcode, itemquantity, itemprice, gsttype) VALUES
    (501, 'B002', 3, 40, 'E'),
    (501, 'B003', 1, 90, 'E');
